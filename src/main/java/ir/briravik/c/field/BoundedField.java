/*
 * Adds an upper bound read from the "max" key, which is 0 when absent.
 */
package ir.briravik.c.field;

import org.json.JSONObject;

public class BoundedField extends BaseField {

	public BoundedField(final JSONObject json, final FieldType fieldType) {
		super(json, fieldType);
	}

	public final int getMax() {
		return json.optInt("max", 0);
	}
}
