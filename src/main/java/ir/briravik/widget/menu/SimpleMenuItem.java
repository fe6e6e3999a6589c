/*
 * Holds one menu entry's id, titles, shortcuts and flags for SimpleMenu and the dialog DialogMenu
 * builds from it. Setters return the item itself so calls chain as the platform interface expects.
 * Icons are accepted and dropped, while groups, intents, submenus and action views throw
 * UnsupportedOperationException. Each item keeps its owning menu to resolve string resources and
 * to derive its order.
 */
package ir.briravik.widget.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class SimpleMenuItem implements MenuItem {
    private int itemId;
    private CharSequence title, condensedTitle;
    /**
     * As on the platform menu, an item made by add() starts visible and enabled, and neither
     * checkable nor checked.
     */
    private boolean visible = true, enabled = true, checkable, checked;
    private char numericShortcut, alphabeticShortcut;
    /**
     * Owning menu: getOrder() looks up this item's index in its list, and setTitle(int) uses its
     * context.
     */
    final SimpleMenu menu;
    /**
     * Package-private so DialogMenu can call it directly when no MenuSelectListener is set; its
     * return value is ignored there.
     */
    MenuItem.OnMenuItemClickListener clickListener;

    /**
     * The constructor does not add the item to the menu's list, so an item built directly reports
     * getOrder() of -1.
     */
    public SimpleMenuItem(SimpleMenu menu, int itemId, CharSequence title) {
        this.menu = menu;
        this.itemId = itemId;
        this.title = title;
    }

    @Override
    public final int getItemId() {
        return itemId;
    }

    @Override
    public final int getGroupId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Derived rather than stored: the 0-based list index, while SimpleMenu.add takes 1-based
     * orders. Example: an item added with order 1 reports 0, and removing an earlier item lowers
     * the value by one.
     */
    @Override
    public final int getOrder() {
        return menu.items.indexOf(this);
    }

    @Override
    public final MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public final MenuItem setTitle(int title) {
        // The resource is resolved once, at call time, through the owning menu's context.
        this.title = menu.context.getString(title);
        return this;
    }

    @Override
    public final CharSequence getTitle() {
        return title;
    }

    @Override
    public final MenuItem setTitleCondensed(CharSequence title) {
        // Stored apart from the title and null until set; nothing here falls back to the full
        // title.
        this.condensedTitle = title;
        return this;
    }

    @Override
    public final CharSequence getTitleCondensed() {
        return this.condensedTitle;
    }

    @Override
    public final MenuItem setIcon(Drawable icon) {
        // icon not supported
        return this;
    }

    @Override
    public final MenuItem setIcon(int iconRes) {
        // icon not supported
        return this;
    }

    @Override
    public final Drawable getIcon() {
        // icon not supported
        return null;
    }

    @Override
    public final MenuItem setIntent(Intent intent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Intent getIntent() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setShortcut(char numericChar, char alphaChar) {
        // The combined setter throws, while the separate numeric and alphabetic setters store
        // their values.
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setNumericShortcut(char numericChar) {
        this.numericShortcut = numericChar;
        return this;
    }

    @Override
    public final char getNumericShortcut() {
        return this.numericShortcut;
    }

    @Override
    public final MenuItem setAlphabeticShortcut(char alphaChar) {
        this.alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public final char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public final MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public final boolean isCheckable() {
        return checkable;
    }

    @Override
    public final MenuItem setChecked(boolean checked) {
        // Stored whether or not the item is checkable; DialogMenu's list shows neither flag.
        this.checked = checked;
        return this;
    }

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final MenuItem setVisible(boolean visible) {
        // Visible and enabled are read when DialogMenu.show() builds the dialog; both must be true
        // for the item to be listed.
        this.visible = visible;
        return this;
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final boolean hasSubMenu() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SubMenu getSubMenu() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.clickListener = menuItemClickListener;
        return this;
    }

    @Override
    public final ContextMenu.ContextMenuInfo getMenuInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setShowAsAction(int actionEnum) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setShowAsActionFlags(int actionEnum) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setActionView(View view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setActionView(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final View getActionView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ActionProvider getActionProvider() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean expandActionView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean collapseActionView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isActionViewExpanded() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        // Returns the title's text; a null title, such as one added as a null CharSequence, makes
        // this throw NullPointerException.
        return title.toString();
    }
}
