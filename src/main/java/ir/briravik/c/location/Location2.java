package ir.briravik.c.location;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * A location backed by its JSON; selected is mutable state outside that JSON.
 */
public final class Location2 {
	public boolean selected;
	public final JSONObject json;

	public Location2(final JSONObject json) {
		this.json = json;
	}

	public final double getLat() {
		return json.optDouble("lat");
	}

	public final double getLng() {
		// Longitude is stored under "long". A missing coordinate reads as NaN.
		return json.optDouble("long");
	}

	public final String getName() {
		return json.optString("name");
	}

	public final int getRadius() {
		return json.optInt("radius");
	}

	public final int getId() {
		return json.optInt("id");
	}

	public final String getLevel() {
		return json.optString("level");
	}

	public final String getSlug() {
		return json.optString("slug");
	}

	public final LatLng toLatLng() {
		return new LatLng(json.optDouble("lat"), json.optDouble("long"));
	}

}
