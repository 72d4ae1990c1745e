// Stand-in for AppCompat ActionMode.Callback and androidx.appcompat.view.ActionMode (library not served).
package actionmode

import android.view.Menu
import android.view.MenuItem
import android.view.View

interface ActionModeCallback {
    fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean
    fun onPrepareActionMode(mode: SupportActionMode, menu: Menu): Boolean
    /**
     * AppCompat's ActionMode.Callback names this onActionItemClicked and the next one
     * onDestroyActionMode, without the 2.
     */
    fun onActionItemClicked2(mode: SupportActionMode, item: MenuItem): Boolean
    fun onDestroyActionMode2(mode: SupportActionMode)
}

open class SupportActionMode(@JvmField val menu: Menu?) {
    var title: CharSequence? = null
    var subtitle: CharSequence? = null
    var customView: View? = null
    var tag: Any? = null
    var titleOptionalHint = false
    var finished = false
    var invalidations = 0
    open fun invalidate() { invalidations++ }
    open fun finish() { finished = true }
}
