// Stand-in for AndroidX LiveData and Observer (library not served): holds a value and tells its observers.
package androidx.lifecycle

fun interface Observer {
    fun onChanged(value: Any?)
}

open class LiveData<T> {
    private var data: T? = null
    val observers = LinkedHashSet<Observer>()

    fun getValue(): T? = data

    fun setValue(value: T) {
        data = value
        observers.toList().forEach { it.onChanged(value) }
    }

    fun attach(observer: Observer) {
        if (observers.add(observer)) data?.let { observer.onChanged(it) }
    }

    fun detach(observer: Observer) {
        observers.remove(observer)
    }
}
