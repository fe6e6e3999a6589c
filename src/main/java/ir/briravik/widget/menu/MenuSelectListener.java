/*
 * Callback that both menu variants use to report the item the user picked.
 */
package ir.briravik.widget.menu;

import android.view.MenuItem;

public interface MenuSelectListener {
    boolean onMenuItemSelected(MenuItem item);
}
