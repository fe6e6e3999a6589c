/*
 * Used for layout managers that are not grids: every position starts at column 0 and spans the one
 * column, so each item is both first and last in its row.
 */
package ir.briravik.widget.grid;

final class LinearSpanLookup implements SpanLookup {

	/* (non-Javadoc)
	 * @see ir.briravik.widget.grid.SpanLookup#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see ir.briravik.widget.grid.SpanLookup#getSpanIndex(int)
	 */
	@Override
	public int getSpanIndex(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see ir.briravik.widget.grid.SpanLookup#getSpanSize(int)
	 */
	@Override
	public int getSpanSize(int position) {
		return 1;
	}

}
