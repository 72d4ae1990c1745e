// Stand-in for AppCompat SupportActionModeWrapper (library not served).
package actionmode

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import menu.MenuBuilder
import menu.MenuWrapper

class ActionModeWrapper(val context: Context, val wrappedMode: SupportActionMode) : ActionMode() {
    override fun setTitle(title: CharSequence?) { wrappedMode.title = title }
    override fun setTitle(resId: Int) { wrappedMode.title = context.getString(resId) }
    override fun setSubtitle(subtitle: CharSequence?) { wrappedMode.subtitle = subtitle }
    override fun setSubtitle(resId: Int) { wrappedMode.subtitle = context.getString(resId) }
    override fun setCustomView(view: View?) { wrappedMode.customView = view }
    override fun invalidate() = wrappedMode.invalidate()
    override fun finish() = wrappedMode.finish()
    override fun getMenu(): Menu? = wrappedMode.menu.let { if (it is MenuBuilder) MenuWrapper(context, it) else it }
    override fun getTitle() = wrappedMode.title
    override fun getSubtitle() = wrappedMode.subtitle
    override fun getCustomView() = wrappedMode.customView
    /**
     * AppCompat's wrapper returns the wrapped mode's inflater; this stub builds a new MenuInflater
     * from context.
     */
    override fun getMenuInflater() = MenuInflater(context)
}
