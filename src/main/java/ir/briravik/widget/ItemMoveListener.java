/*
 * Callback reporting that an item moved from one position to another.
 */
package ir.briravik.widget;

public interface ItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
}
