/*
 * Callback that PriceRangeView invokes when its range changes from text or from the bar.
 */
package ir.briravik.widget.range;

public interface RangeChangeListener {
	
	void onRangeChanged();
	
}
