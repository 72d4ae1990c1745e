// Stand-in for CameraX LiveDataObservable and a kotlinx SendChannel (libraries not served).
package observe

import androidx.lifecycle.LiveData
import pipeline.ObservedResult

class ObservableHolder {
    val liveData = LiveData<ObservedResult>()

    fun postValue(value: Any?) = liveData.setValue(ObservedResult(value))
}

class ValueSink {
    val values = ArrayList<Any?>()
    var closed = false

    fun offer(value: Any?) {
        check(!closed) { "Channel was closed" }
        values.add(value)
    }
}
