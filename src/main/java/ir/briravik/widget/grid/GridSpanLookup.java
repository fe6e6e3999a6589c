/*
 * Adapts a GridLayoutManager to SpanLookup so GridSpacingDecoration can ask, per adapter position,
 * which column an item starts in and how many columns it covers; getItemCount answers with the
 * manager's span count, not the number of adapter items.
 */
package ir.briravik.widget.grid;

import android.support.v7.widget.GridLayoutManager;

final class GridSpanLookup implements SpanLookup {

	final GridLayoutManager manager;

	GridSpanLookup(GridLayoutManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see ir.briravik.widget.grid.SpanLookup#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return manager.getSpanCount();
	}

	/* (non-Javadoc)
	 * @see ir.briravik.widget.grid.SpanLookup#getSpanIndex(int)
	 */
	@Override
	public int getSpanIndex(int position) {
		return manager.getSpanSizeLookup().getSpanIndex(position, manager.getSpanCount());
	}

	/* (non-Javadoc)
	 * @see ir.briravik.widget.grid.SpanLookup#getSpanSize(int)
	 */
	@Override
	public int getSpanSize(int position) {
		return manager.getSpanSizeLookup().getSpanSize(position);
	}

}
