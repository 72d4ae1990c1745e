// Stand-in for AppCompat MenuBuilder, MenuItemImpl, MenuWrapperICS and MenuItemWrapperICS (library not served).
package menu

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.ActionProvider
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import menucompat.SupportMenuItem

open class MenuBuilder(val context: Context) : Menu {
    val items = ArrayList<MenuItemImpl>()

    override fun add(title: CharSequence?): MenuItem = add(0, 0, 0, title)
    override fun add(titleRes: Int): MenuItem = add(0, 0, 0, titleRes)
    override fun add(groupId: Int, itemId: Int, order: Int, titleRes: Int): MenuItem = add(groupId, itemId, order, context.getString(titleRes))
    override fun add(groupId: Int, itemId: Int, order: Int, title: CharSequence?): MenuItem {
        val item = MenuItemImpl(this, groupId, itemId, order, title)
        val at = items.indexOfFirst { it.order > order }
        if (at < 0) items.add(item) else items.add(at, item)
        return item
    }
    /**
     * Sub-menus are not supported here and throw, while AppCompat's MenuBuilder creates them.
     */
    override fun addSubMenu(title: CharSequence?): SubMenu = throw UnsupportedOperationException("sub-menus")
    override fun addSubMenu(titleRes: Int): SubMenu = throw UnsupportedOperationException("sub-menus")
    override fun addSubMenu(groupId: Int, itemId: Int, order: Int, title: CharSequence?): SubMenu = throw UnsupportedOperationException("sub-menus")
    override fun addSubMenu(groupId: Int, itemId: Int, order: Int, titleRes: Int): SubMenu = throw UnsupportedOperationException("sub-menus")
    /**
     * Adds nothing and returns 0, where AppCompat adds an item for each activity that matches the
     * intent.
     */
    override fun addIntentOptions(groupId: Int, itemId: Int, order: Int, caller: ComponentName?, specifics: Array<out Intent>?, intent: Intent?, flags: Int, outSpecificItems: Array<out MenuItem>?): Int = 0
    /**
     * Removes every item with this id, where AppCompat removes only the first match.
     */
    override fun removeItem(id: Int) { items.removeAll { it.itemId == id } }
    override fun removeGroup(groupId: Int) { items.removeAll { it.groupId == groupId } }
    override fun clear() = items.clear()
    /**
     * The exclusive flag is ignored, so checking one item never unchecks the others in its group.
     */
    override fun setGroupCheckable(group: Int, checkable: Boolean, exclusive: Boolean) { items.filter { it.groupId == group }.forEach { it.isCheckable = checkable } }
    override fun setGroupVisible(group: Int, visible: Boolean) { items.filter { it.groupId == group }.forEach { it.isVisible = visible } }
    override fun setGroupEnabled(group: Int, enabled: Boolean) { items.filter { it.groupId == group }.forEach { it.isEnabled = enabled } }
    override fun hasVisibleItems(): Boolean = items.any { it.isVisible }
    override fun findItem(id: Int): MenuItem? = items.firstOrNull { it.itemId == id }
    override fun size(): Int = items.size
    override fun getItem(index: Int): MenuItem = items[index]
    override fun close() {}
    /**
     * Shortcuts never match in this stub, while AppCompat looks them up among the items.
     */
    override fun performShortcut(keyCode: Int, event: KeyEvent?, flags: Int): Boolean = false
    override fun isShortcutKey(keyCode: Int, event: KeyEvent?): Boolean = false
    override fun performIdentifierAction(id: Int, flags: Int): Boolean = (findItem(id) as MenuItemImpl?)?.invoke() ?: false
    override fun setQwertyMode(isQwerty: Boolean) {}
}

class MenuItemImpl(val menu: MenuBuilder, private val group: Int, private val id: Int, private val ord: Int, private var title: CharSequence?) : SupportMenuItem {
    private var condensed: CharSequence? = null
    private var icon: Drawable? = null
    private var intent: Intent? = null
    private var numeric = '\u0000'
    private var alpha = '\u0000'
    private var checkable = false
    private var checked = false
    private var visible = true
    private var enabled = true
    private var click: MenuItem.OnMenuItemClickListener? = null
    private var actionView: View? = null
    private var provider: ActionProvider? = null
    private var expandListener: MenuItem.OnActionExpandListener? = null
    private var expanded = false

    /**
     * Only the click listener and the intent are tried, while AppCompat also tries the menu
     * callback and the action provider.
     */
    fun invoke(): Boolean = click?.onMenuItemClick(this) ?: intent?.let { menu.context.startActivity(it); true } ?: false

    override fun getItemId() = id
    override fun getGroupId() = group
    override fun getOrder() = ord
    override fun setTitle(title: CharSequence?): MenuItem = apply { this.title = title }
    override fun setTitle(title: Int): MenuItem = setTitle(menu.context.getString(title))
    override fun getTitle() = title
    override fun setTitleCondensed(title: CharSequence?): MenuItem = apply { condensed = title }
    override fun getTitleCondensed() = condensed ?: title
    override fun setIcon(icon: Drawable?): MenuItem = apply { this.icon = icon }
    override fun setIcon(iconRes: Int): MenuItem = setIcon(menu.context.getDrawable(iconRes))
    override fun getIcon() = icon
    override fun setIntent(intent: Intent?): MenuItem = apply { this.intent = intent }
    override fun getIntent() = intent
    override fun setShortcut(numericChar: Char, alphaChar: Char): MenuItem = apply { numeric = numericChar; alpha = alphaChar }
    override fun setNumericShortcut(numericChar: Char): MenuItem = apply { numeric = numericChar }
    override fun getNumericShortcut() = numeric
    override fun setAlphabeticShortcut(alphaChar: Char): MenuItem = apply { alpha = alphaChar }
    override fun getAlphabeticShortcut() = alpha
    override fun setCheckable(checkable: Boolean): MenuItem = apply { this.checkable = checkable }
    override fun isCheckable() = checkable
    override fun setChecked(checked: Boolean): MenuItem = apply { this.checked = checked }
    override fun isChecked() = checked
    override fun setVisible(visible: Boolean): MenuItem = apply { this.visible = visible }
    override fun isVisible() = visible
    override fun setEnabled(enabled: Boolean): MenuItem = apply { this.enabled = enabled }
    override fun isEnabled() = enabled
    override fun hasSubMenu() = false
    override fun getSubMenu(): SubMenu? = null
    override fun setOnMenuItemClickListener(listener: MenuItem.OnMenuItemClickListener?): MenuItem = apply { click = listener }
    override fun getMenuInfo(): ContextMenu.ContextMenuInfo? = null
    /**
     * Show-as-action flags are dropped here.
     */
    override fun setShowAsAction(actionEnum: Int) {}
    override fun setShowAsActionFlags(actionEnum: Int): MenuItem = this
    override fun setActionView(view: View?): MenuItem = apply { actionView = view }
    override fun setActionView(resId: Int): MenuItem = setActionView(View.inflate(menu.context, resId, null))
    override fun getActionView() = actionView
    override fun setActionProvider(actionProvider: ActionProvider?): MenuItem = apply { provider = actionProvider }
    override fun getActionProvider() = provider
    override fun expandActionView(): Boolean = actionView != null && expandListener?.onMenuItemActionExpand(this) != false && true.also { expanded = true }
    override fun collapseActionView(): Boolean = expanded && expandListener?.onMenuItemActionCollapse(this) != false && true.also { expanded = false }
    override fun isActionViewExpanded() = expanded
    override fun setOnActionExpandListener(listener: MenuItem.OnActionExpandListener?): MenuItem = apply { expandListener = listener }
}

class MenuWrapper(val context: Context, val wrapped: MenuBuilder) : Menu by wrapped

class MenuItemWrapper(val context: Context, val wrapped: SupportMenuItem) : MenuItem by wrapped
