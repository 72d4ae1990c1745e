// Stand-in for a library insets holder and its change callbacks (library not served).
package insetstracking

import graphics.InsetValues

class InsetsTracker {
    val callbacks = ArrayList<InsetsCallback>()
    var insets: InsetValues? = null
    var insetsIgnoringVisibility: InsetValues? = null
}

abstract class InsetsCallback {
    var insets: InsetValues? = null
    var insetsIgnoringVisibility: InsetValues? = null

    abstract fun onInsetsChanged()
}
