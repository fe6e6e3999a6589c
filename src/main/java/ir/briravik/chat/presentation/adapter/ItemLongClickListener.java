/*
 * Callback for long-pressed conversation rows; returning true consumes the press.
 */
package ir.briravik.chat.presentation.adapter;

public interface ItemLongClickListener {
    boolean onItemLongClick(int position);
}
