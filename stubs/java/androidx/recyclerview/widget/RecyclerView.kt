// Stand-in for AndroidX RecyclerView's view-holder position bookkeeping (library not served).
package androidx.recyclerview.widget

class RecyclerView {
    class State {
        @JvmField var c = 0
    }

    @JvmField val r0 = State()
    @JvmField var u0 = false
    @JvmField val positions = ArrayList<Int>()

    fun O(positionStart: Int, applyToPreLayout: Boolean, itemCount: Int) {
        val end = positionStart + itemCount
        for (i in positions.indices) {
            val p = positions[i]
            if (p >= end) positions[i] = p - itemCount else if (p >= positionStart) positions[i] = -1
        }
    }
}
