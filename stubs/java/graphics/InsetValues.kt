// Stand-in for androidx.core.graphics.Insets (library not served).
package graphics

import android.graphics.Insets

data class InsetValues(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    companion object {
        @JvmStatic
        fun max(a: InsetValues, b: InsetValues) =
            InsetValues(maxOf(a.left, b.left), maxOf(a.top, b.top), maxOf(a.right, b.right), maxOf(a.bottom, b.bottom))

        @JvmStatic
        fun of(i: Insets) = InsetValues(i.left, i.top, i.right, i.bottom)
    }
}
