// Stand-in for uCrop UCropActivity's edge-to-edge insets handling (library not served).
package com.yalantis.ucrop

import android.app.Activity
import android.view.View
import android.view.WindowInsets
import viewcompat.InsetsCompat

open class UCropActivity : Activity() {
    companion object {
        @JvmStatic
        fun applyWindowInsets(view: View, insets: InsetsCompat): InsetsCompat {
            val bars = insets.impl.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            return InsetsCompat(WindowInsets.CONSUMED)
        }
    }
}
