/*
 * Builds a map marker's info window as a centred text view showing the marker title in the app's
 * default font, inside the map's standard window frame.
 */
package ir.briravik.app;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ir.briravik.util.FontUtils;

final class VentureMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

	final ChooseVentureActivity activity;

	VentureMarkerInfoAdapter(ChooseVentureActivity activity) {
		this.activity = activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map call getInfoContents and keep its default window frame.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		TextView view = new TextView(activity);
		view.setTextSize(15);
		// Adds 5 units of extra space between lines and keeps the line height multiplier at 1.
		view.setLineSpacing(5, 1);
		view.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		view.setText(marker.getTitle());
		FontUtils.applyDefaultFont(view);
		return view;
	}

}
