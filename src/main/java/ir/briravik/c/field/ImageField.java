/*
 * Defines an image field with a "max" bound through BoundedField.
 */
package ir.briravik.c.field;

import org.json.JSONObject;

public final class ImageField extends BoundedField {

	public ImageField(final JSONObject fieldJson) {
		super(fieldJson, FieldType.IMAGE);
	}

}
