// Stand-in for a View predicate used by library code (library not served).
package viewmatch

import android.view.View

fun interface ViewMatcher {
    fun matches(view: View): Boolean
}
