/*
 * Numeric field: the "integer" and "decimal" presentations both use the TEXT_INT organizer, "map"
 * uses the location one, and any other gives a null type.
 */
package ir.briravik.business.field;

import org.json.JSONObject;

public final class NumericField extends BusinessField {
  public NumericField(JSONObject jsonObject) {
    super(jsonObject, typeOf(jsonObject));
  }

  private static FieldType typeOf(JSONObject jsonObject) {
    JSONObject attribute = jsonObject.optJSONObject("attributes");
    String presentation = attribute.optString("presentation");
    switch (presentation) {
      case "integer":
        return FieldType.TEXT_INT;
      case "decimal":
        return FieldType.TEXT_INT;
      case "map":
        return FieldType.MAP;
    }
    return null;
  }
}
