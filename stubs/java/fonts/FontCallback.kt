// Stand-in for AndroidX core ResourcesCompat.FontCallback (library not served).
package fonts

import android.graphics.Typeface

fun interface FontCallback {
    fun onTypefaceReady(typeface: Typeface)
}
