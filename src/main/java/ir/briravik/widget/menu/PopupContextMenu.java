/*
 * Wraps the platform PopupMenu anchored to a view and passes menu building, the listener and
 * show() straight through to it. The constructor also tries to make the popup draw item icons.
 */
package ir.briravik.widget.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class PopupContextMenu extends ContextMenuHelper {
    private PopupMenu popupMenu;

    public PopupContextMenu(Context context, View view) {
        super(context);
        popupMenu = new PopupMenu(context, view);
        // Reflection reaches PopupMenu's private mPopup helper and calls its
        // setForceShowIcon(true) so icons are drawn; if the field or method is missing or the call
        // fails, the exception is printed and the popup still works, only without forced icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Menu getMenu() {
        return popupMenu.getMenu();
    }

    @Override
    public final void inflateMenu(int menuRes) {
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
    }

    @Override
    public final void setMenuItemClickListener(final MenuSelectListener listener) {
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // The listener's boolean goes back to PopupMenu as whether the click was handled;
                // the listener is called with no null check, so it must not be null.
                return listener.onMenuItemSelected(item);
            }
        });
    }

    @Override
    public final void show() {
        popupMenu.show();
    }
}
