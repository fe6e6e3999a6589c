/*
 * Keeps menu items in one ordered list so DialogMenu can inflate a menu resource into it and list
 * the items. Only adding, finding, removing, clearing and reading items work; groups, submenus,
 * intents, shortcuts and closing throw UnsupportedOperationException. Group ids passed to add are
 * ignored, and an item's order is just its current list position.
 */
package ir.briravik.widget.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple (subset) implementation of the {@link Menu}
 */
final class SimpleMenu implements Menu {
    Context context;
    /**
     * Read directly by DialogMenu.show() and SimpleMenuItem.getOrder(); list position is the only
     * ordering state kept.
     */
    List<MenuItem> items = new ArrayList<>();


    public SimpleMenu(Context context) {
        this.context = context;
    }

    @Override
    public final MenuItem add(CharSequence title) {
        // Appends: order size()+1 becomes index size() in the four-argument add. Items added this
        // way get id -1, so findItem(-1) returns the first of them.
        return add(-1, -1, items.size() + 1, title);
    }

    @Override
    public final MenuItem add(int titleRes) {
        return add(-1, -1, items.size() + 1, context.getString(titleRes));
    }

    @Override
    public final MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItem item = new SimpleMenuItem(this, itemId, title);
        // Order is a 1-based position: 0 means append and n inserts at index n-1, shifting later
        // items. Example: with 3 items, order 0 becomes 4 and lands at index 3, while order 1 puts
        // the item first. An order above size()+1 or below 0 makes List.add throw
        // IndexOutOfBoundsException.
        if (order == 0) order = items.size() + 1;
        items.add(order - 1, item);
        return item;
    }

    @Override
    public final MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public final SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeItem(int id) {
        // Removes the first item with this id; if none matches, findItem returns null and removing
        // null leaves the list unchanged.
        items.remove(findItem(id));
    }

    @Override
    public final void removeGroup(int groupId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        items.clear();
    }

    @Override
    public final void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setGroupVisible(int group, boolean visible) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setGroupEnabled(int group, boolean enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasVisibleItems() {
        // Checks visibility only, so a visible but disabled item counts here even though
        // DialogMenu.show() leaves it out.
        for (MenuItem item : items)
            if (item.isVisible())
                return true;
        return false;
    }

    @Override
    public final MenuItem findItem(int id) {
        // Linear scan that returns the first match, so duplicate ids resolve to the earliest item
        // in list order.
        for (MenuItem item : items)
            if (item.getItemId() == id)
                return item;
        return null;
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    public final MenuItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isShortcutKey(int keyCode, KeyEvent event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean performIdentifierAction(int id, int flags) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setQwertyMode(boolean isQwerty) {
        throw new UnsupportedOperationException();
    }
}
