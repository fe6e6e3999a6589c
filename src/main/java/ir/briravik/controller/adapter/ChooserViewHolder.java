/*
 * Holds the name text view of one chooser row for reuse.
 */
package ir.briravik.controller.adapter;

import android.widget.TextView;

public final class ChooserViewHolder {
    TextView nameView;

    public ChooserViewHolder() {
    }
}
