package ir.briravik.c.field;

import org.json.JSONObject;

/**
 * A text field. Its view_type letter picks the kind: 't' text, 'l' long text, 'e' email,
 * 'p' phone, 'u' URL, 'c' chat.
 */
public final class TextField extends BoundedField {

	public TextField(final JSONObject json) {
		super(json, fieldTypeOf(json));
	}

	/**
	 * An empty view_type throws at charAt(0); an unknown first letter gives a null type.
	 */
	private static FieldType fieldTypeOf(final JSONObject json) {
		switch (json.optString("view_type").charAt(0)) {
		case 't':
			return FieldType.TEXT;
		case 'l':
			return FieldType.LONG_TEXT;
		case 'e':
			return FieldType.EMAIL;
		case 'p':
			return FieldType.TEL;
		case 'u':
			return FieldType.URL;
		case 'c':
			return FieldType.CHAT;
		default:
			return null;
		}
	}

	/**
	 * The longest value allowed, from "max_length"; no limit when absent.
	 */
	public final int getMaxLength() {
		return json.optInt("max_length", Integer.MAX_VALUE);
	}
}
