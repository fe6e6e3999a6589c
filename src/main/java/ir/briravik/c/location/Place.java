/*
 * Reads a place's coordinates, name, id and other properties from its JSON, and builds its full
 * name by walking up its containers through PlaceDataSource. The selected flag is plain mutable
 * state for callers.
 */
package ir.briravik.c.location;

import com.google.android.gms.maps.model.LatLng;

import ir.briravik.category.PlaceDataSource;

import org.json.JSONObject;

public final class Place {
	public boolean selected;
	public final JSONObject json;

	public Place(final JSONObject json) {
		this.json = json;
	}

	public final double getLat() {
		return json.optDouble("lat");
	}

	public final double getLng() {
		// The longitude sits under the key "long", as in toLatLng.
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

	/**
	 * The names of the places containing this one, outermost first, then its own, joined with
	 * Persian commas (e.g. a venture: "city، district، venture").
	 */
	public final String getBreadcrumbs() {
		String breadcrumbs = getName();
		Place container = PlaceDataSource.getInstance().getPlaceById(json.optInt("container_id"));
		// Each step looks up the current place's container_id and prepends that container's name;
		// the walk ends when a lookup returns null.
		while (container != null) {
			breadcrumbs = container.getName() + "، " + breadcrumbs;
			container = PlaceDataSource.getInstance().getPlaceById(container.json.optInt("container_id"));
		}
		return breadcrumbs;
	}

	public final LatLng toLatLng() {
		return new LatLng(json.optDouble("lat"), json.optDouble("long"));
	}

}
