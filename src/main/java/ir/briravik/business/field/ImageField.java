/*
 * Image field whose "presentation" attribute must be "image" to get the IMAGE type; anything else
 * gives a null type.
 */
package ir.briravik.business.field;

import org.json.JSONObject;

public class ImageField extends BusinessField {
  public ImageField(JSONObject jsonObject) {
    super(jsonObject, typeOf(jsonObject));
  }

  private static FieldType typeOf(JSONObject jsonObject) {
    JSONObject attribute = jsonObject.optJSONObject("attributes");
    String presentation = attribute.optString("presentation");
    switch (presentation) {
      case "image":
        return FieldType.IMAGE;
    }
    return null;
  }

  public final int getMaxPhotos() {
    // Read from the field's top level, not its attributes; 0 when absent.
    return this.json.optInt("max", 0);
  }
}
