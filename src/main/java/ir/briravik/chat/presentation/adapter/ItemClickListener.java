/*
 * Callback receiving the adapter position of a tapped conversation row.
 */
package ir.briravik.chat.presentation.adapter;

public interface ItemClickListener {
    void onItemClick(int position);
}
