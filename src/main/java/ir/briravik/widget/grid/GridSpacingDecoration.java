package ir.briravik.widget.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.view.View;

/**
 * Item decoration for grid cells. Horizontal offsets depend on the column; half the vertical
 * spacing goes between rows. The outer edges of the grid get no offset.
 */
public final class GridSpacingDecoration extends ItemDecoration {

	private final int spacing;
	private final int edgeSpacing;
	private final int halfSpacing;
	private final int verticalSpacing;

	/**
	 * @param spacing the horizontal offset on each side of an item in the middle of a row
	 * @param edgeSpacing the inner horizontal offset of items in the first or last column
	 * @param halfSpacing the horizontal offset of a middle item on the side facing the first or last column
	 * @param verticalSpacing the vertical space between rows, split half above and half below
	 */
	public GridSpacingDecoration(int spacing, int edgeSpacing, int halfSpacing, int verticalSpacing) {
		this.spacing = spacing;
		this.edgeSpacing = edgeSpacing;
		this.halfSpacing = halfSpacing;
		this.verticalSpacing = verticalSpacing;
	}

	@Override 
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
		final RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
		int position = vh.getLayoutPosition();
		final int itemCount = parent.getAdapter().getItemCount();
		final LayoutManager lm = parent.getLayoutManager();
		// Any other layout manager is treated as one span per row. Every item is then both first
		// and last column, so it gets no horizontal offset.
		final SpanLookup spanData = lm instanceof GridLayoutManager 
				? new GridSpanLookup((GridLayoutManager) lm) 
						: new LinearSpanLookup();

				// Horizontal spacing
				if (isFirstColumn(spanData, position) && isLastColumn(spanData, position)) {
					// Only item in the row:
					outRect.left = 0;
					outRect.right = 0;
				} else if (isFirstColumn(spanData, position)) {
					// First item in the row:
					outRect.left = 0;
					outRect.right = edgeSpacing;
				} else if (isLastColumn(spanData, position)) {
					// Last item in the row:
					outRect.left = edgeSpacing;
					outRect.right = 0;
				} else {
					// Items in the middle:
					if (!isFirstColumn(spanData, position) && isFirstColumn(spanData, position - 1)) {
						outRect.left = halfSpacing;
					} else {
						outRect.left = spacing;
					}
					if (!isLastColumn(spanData, position) && isLastColumn(spanData, position + 1)) {
						outRect.right = halfSpacing;
					} else {
						outRect.right = spacing;
					}
				}

				// Vertical spacing
				final int spanCount = spanData.getItemCount();
				// Index of the item that closes the first row (or the last item if none does)
				int lastRowIdx = 0;
				// Finds the first item whose spans end at the last column. Example: 3 spans of
				// size 1 gives lastRowIdx 2, so positions 3 and later get a top offset.
				for (int i = 0; i < itemCount; i++ ) {
					lastRowIdx = i;
					if (spanData.getSpanIndex(i) + spanData.getSpanSize(i) - 1 == spanCount - 1) {
						break;
					}
				}
				if (position > lastRowIdx) {
					// The cast truncates, so verticalSpacing 5 gives 2 above and 2 below, and rows
					// sit 4 apart.
					outRect.top = (int) (0.5f * verticalSpacing);
				} else {
					outRect.top = 0;
				}
				// Index of the item that starts the last row (or the first item if none does)
				int lastRowStartIndex = 0;
				// Finds the last item starting at span 0. It and every later position get no
				// bottom offset.
				for (int i = itemCount - 1; i >= 0; i-- ) {
					lastRowStartIndex = i;
					if (spanData.getSpanIndex(i) == 0) {
						break;
					}
				}
				final boolean inLastRow = position >= lastRowStartIndex;
				if (!inLastRow) {
					outRect.bottom = (int) (0.5f * verticalSpacing);
				} else {
					outRect.bottom = 0;
				}
	}

	private static boolean isFirstColumn(SpanLookup spanData, int position) {
		return spanData.getSpanIndex(position) == 0;
	}

	private static boolean isLastColumn(SpanLookup spanData, int position) {
		return spanData.getSpanIndex(position) + spanData.getSpanSize(position) == spanData.getItemCount();
	}

}
