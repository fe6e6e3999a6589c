/*
 * Has no methods; MessageListAdapter keeps one in its clickListener field.
 */
package ir.briravik.chat.presentation.adapter;

public interface MessageClickListener {
}
