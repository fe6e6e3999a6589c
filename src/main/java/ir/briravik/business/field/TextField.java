/*
 * Text field typed by its "presentation" attribute as single-line, multi-line, phone or email
 * text; any other presentation, including a missing one, gives a null type.
 */
package ir.briravik.business.field;

import org.json.JSONObject;

public final class TextField extends BusinessField {
  public TextField(JSONObject jsonObject) {
    super(jsonObject, typeOf(jsonObject));
  }

  private static FieldType typeOf(JSONObject jsonObject) {
    JSONObject attribute = jsonObject.optJSONObject("attributes");
    String presentation = attribute.optString("presentation");
    switch (presentation) {
      case "single_line":
        return FieldType.TEXT;
      case "multi_line":
        return FieldType.LONG_TEXT;
      case "phone":
        return FieldType.TEL;
      case "email":
        return FieldType.EMAIL;
    }
    return null;
  }
}
