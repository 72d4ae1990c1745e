// Stand-in for AndroidX LiveData and Observer (library not served): holds a value and tells its observers.
package androidx.lifecycle

fun interface C_2 {
    fun onChanged(value: Any?)
}

open class B_2<T> {
    private var value: T? = null
    val observers = LinkedHashSet<C_2>()

    fun d(): T? = value

    fun setValue(value: T) {
        this.value = value
        observers.toList().forEach { it.onChanged(value) }
    }

    fun attach(observer: C_2) {
        if (observers.add(observer)) value?.let { observer.onChanged(it) }
    }

    fun detach(observer: C_2) {
        observers.remove(observer)
    }
}
