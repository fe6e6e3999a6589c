/*
 * Per-position column queries; getItemCount means the column count, not items.
 */
package ir.briravik.widget.grid;

public interface SpanLookup {

	int getItemCount();

	int getSpanIndex(int position);

	int getSpanSize(int position);

}
