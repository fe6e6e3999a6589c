/*
 * A ScrollView that tells one optional listener about each scroll position change before
 * ScrollView's own handling runs; setting a listener replaces the previous one.
 */
package ir.briravik.widget.scroll;

import android.content.Context;
import android.widget.ScrollView;

public final class ObservableScrollView extends ScrollView {

	private OnScrollListener listener;
	
	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setOnScrollViewListener(OnScrollListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		if(listener != null)
			listener.onScroll(this);
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
}
