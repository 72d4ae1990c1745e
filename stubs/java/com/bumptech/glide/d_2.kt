// Stand-in for an obfuscated helper holder: kotlinx Channel(UNLIMITED) factory and CameraX Threads (library not served).
package com.bumptech.glide

import android.os.Handler
import android.os.Looper
import channels.EventChannel

object d_2 {
    @JvmStatic
    fun a(capacity: Int, onBufferOverflow: Any?, onUndeliveredElement: ((Any?) -> Unit)?, mask: Int): Any? = EventChannel(onUndeliveredElement)

    @JvmStatic
    fun c() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }

    @JvmStatic
    fun F(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else check(Handler(Looper.getMainLooper()).post(r)) { "Unable to post to main thread" }
    }
}
