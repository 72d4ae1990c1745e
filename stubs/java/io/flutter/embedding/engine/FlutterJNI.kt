// Stand-in for Flutter FlutterJNI's native log call (engine not served).
package io.flutter.embedding.engine

import android.util.Log

class FlutterJNI {
    companion object {
        @JvmStatic
        fun a(message: String) {
            Log.i("flutter", message)
        }
    }
}
