/*
 * Defines a place field whose "has_map" key, false when absent, says whether it has a map.
 */
package ir.briravik.c.field;

import org.json.JSONObject;

public final class PlaceField extends BaseField {

	public PlaceField(final JSONObject json) {
		super(json, FieldType.PLACE);
	}

	public final boolean hasMap() {
		return json.optBoolean("has_map", false);
	}

}
