/*
 * Reads a numeric field whose view_type starts with "p" for price or "t" for a plain integer, any
 * other letter giving a null type; min and max are 0 when absent.
 */
package ir.briravik.c.field;

import org.json.JSONObject;

public final class NumberField extends BaseField {

	public NumberField(final JSONObject json) {
		super(json, fieldTypeOf(json));
	}

	private static FieldType fieldTypeOf(final JSONObject json) {
		switch (json.optString("view_type").charAt(0)) {
		case 'p':
			return FieldType.PRICE;
		case 't':
			return FieldType.TEXT_INT;
		default:
			return null;
		}
	}

	public final long getMin() {
		return json.optLong("min");
	}

	public final long getMax() {
		return json.optLong("max");
	}
}
