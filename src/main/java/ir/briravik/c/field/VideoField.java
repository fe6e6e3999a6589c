/*
 * Defines a video field with a "max" bound through BoundedField.
 */
package ir.briravik.c.field;

import org.json.JSONObject;

public final class VideoField extends BoundedField {

	public VideoField(final JSONObject json) {
		super(json, FieldType.VIDEO);
	}

}
