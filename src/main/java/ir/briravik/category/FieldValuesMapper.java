/*
 * Converts a field definition JSON into a fields-table row. Level, category id and input ordering
 * are copied, list_visible becomes 1 or 0 from the flags object, and the full JSON is stored as
 * data.
 */
package ir.briravik.category;

import android.content.ContentValues;

import ir.briravik.download.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FieldValuesMapper {

	public static ContentValues toContentValues(JSONObject field) throws JSONException {
		final ContentValues values = new ContentValues();
		values.put("level", field.getString("level"));
		values.put("category_id", field.getInt("category_id"));
		values.put("input_ordering", field.getString("input_ordering"));
		values.put("list_visible", JsonUtils.getJsonObject(field, "flags").optBoolean("list_visible", false) ? 1 : 0);
		values.put("data", field.toString());
		return values;
	}
}
