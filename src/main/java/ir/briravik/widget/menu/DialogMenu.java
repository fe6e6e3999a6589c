/*
 * Shows a menu as a plain AlertDialog list on versions where create() does not choose PopupMenu.
 * Items reach an in-memory SimpleMenu through inflateMenu() or getMenu(); show() then copies the
 * enabled, visible items into dialog titles and sends a tap back to the matching item.
 */
package ir.briravik.widget.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

final class DialogMenu extends ContextMenuHelper {
    private SimpleMenu menu;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    MenuSelectListener listener;

    public DialogMenu(Context context) {
        super(context);
        this.menu = new SimpleMenu(context);
        this.dialogBuilder = new AlertDialog.Builder(context);
    }

    @Override
    public final Menu getMenu() {
        return this.menu;
    }

    @Override
    public final void inflateMenu(int menuRes) {
        new MenuInflater(context).inflate(menuRes, menu);
    }

    @Override
    public final void setMenuItemClickListener(MenuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void show() {
        List<MenuItem> menuItems = menu.items;
        List<CharSequence> titles = new ArrayList<>();
        // Kept index-aligned with titles so the dialog's which index maps back to the right item;
        // hidden or disabled items appear in neither list.
        final List<SimpleMenuItem> selectedItems = new ArrayList<>();
        for (MenuItem item : menuItems)
            if (item.isEnabled() && item.isVisible()) {
                titles.add(item.getTitle());
                // The cast holds because SimpleMenu.add creates every item as a SimpleMenuItem.
                selectedItems.add((SimpleMenuItem) item);
            }
        dialogBuilder.setItems(titles.toArray(new CharSequence[titles.size()]), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                SimpleMenuItem item = selectedItems.get(which);
                // A MenuSelectListener, once set, takes every tap and the item's own click
                // listener is skipped; with neither set, a tap does nothing.
                if (listener == null && item.clickListener != null)
                    item.clickListener.onMenuItemClick(item);
                else if (listener != null)
                    listener.onMenuItemSelected(item);

            }
        });
        // Builder.show() creates a fresh dialog on each call, so items changed after this call
        // appear only at the next show().
        dialog = dialogBuilder.show();
        dialog.setCanceledOnTouchOutside(true);
    }
}
