/*
 * Callback for a long-pressed message row; its result decides whether the press is consumed.
 */
package ir.briravik.chat.presentation.adapter;

public interface MessageLongClickListener {
    boolean onMessageLongClick(int position);
}
