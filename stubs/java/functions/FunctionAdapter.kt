// Stand-in for a merged Kotlin lambda class (Function1) and the Pigeon registrar's error logging (library not served).
package functions

import android.util.Log
import futureadapter.Completer
import java.util.concurrent.CancellationException

class FunctionAdapter(private val first: Any?, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        if (kind != 11) return (first as (Any?) -> Any?)(input)
        val completer = first as Completer
        return when (input) {
            is CancellationException -> completer.setCancelled()
            is Throwable -> completer.setException(input)
            else -> completer.set(Unit)
        }
    }
}

object ErrorLogger {
    fun log(error: Throwable) { Log.e("PigeonProxyApiRegistrar", error.toString(), error) }
}
