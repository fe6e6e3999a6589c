/*
 * Gives callers one menu API whose backing is chosen at runtime: create() returns a PopupMenu
 * wrapper on API 11 and later and a dialog list backed by an in-memory menu on older versions.
 * Callers fill the menu, set a listener, then call show().
 */
package ir.briravik.widget.menu;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.View;

/**
 * ContextMenuHelper is a helper class to create contextual menu in every android version
 */
public abstract class ContextMenuHelper {
    Context context;

    protected ContextMenuHelper(Context context) {
        this.context = context;
    }

    public static ContextMenuHelper create(Context context, View anchor) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                new PopupContextMenu(context, anchor) :
                new DialogMenu(context);
    }

    public abstract void inflateMenu(int menuRes);

    public abstract Menu getMenu();

    public abstract void setMenuItemClickListener(MenuSelectListener listener);

    public abstract void show();
}
