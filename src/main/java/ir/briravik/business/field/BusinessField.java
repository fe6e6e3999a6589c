/*
 * Base of all business field types: it wraps one field's server JSON and exposes its top-level
 * keys and its "attributes" object. Validators are parsed once in the constructor. Subclasses
 * choose the FieldType, which decides the organizer built for the field.
 */
package ir.briravik.business.field;

import java.util.ArrayList;
import java.util.List;

import ir.briravik.download.JsonUtils;

import org.json.JSONObject;

public abstract class BusinessField {
  public FieldType type;
  public JSONObject json;
  public JSONObject attributes;
  /**
   * Filled once by the constructor, in the order the JSON lists them; getValidators returns this
   * list itself, not a copy.
   */
  protected List<Validator> validators = new ArrayList<>();

  public BusinessField(JSONObject jsonObject, FieldType fieldType) {
    this.json = jsonObject;
    this.attributes = JsonUtils.getJsonObject(jsonObject, "attributes");
    this.type = fieldType;

    // Only runs when a "validators" array exists; missing keys in an entry become empty strings.
    for (int i = 0; jsonObject.has("validators") && i < jsonObject.optJSONArray("validators").length(); i++) {
      JSONObject validatorJson = jsonObject.optJSONArray("validators").optJSONObject(i);
      this.validators.add(new Validator(validatorJson.optString("message"), validatorJson.optString("type"), validatorJson.optString("value")));
    }
  }

  public final CharSequence getDisplayName() {
    return this.json.optString("display_name");
  }

  public final String getName() {
    return this.json.optString("name");
  }

  public final CharSequence getPlaceholder() {
    return this.attributes.optString("placeholder");
  }

  public final String getCorresponding() {
    return this.json.optString("corresponding");
  }

  // The first entry of "instance_count" is the minimum number of instances
  public final boolean hasNoInstances() {
    return this.attributes.optJSONArray("instance_count").optInt(0) == 0;
  }

  public final boolean isNeedsReview() {
    return this.attributes.optBoolean("needs_review", false);
  }

  public final int getInputOrdering() {
    return this.json.optInt("input_ordering");
  }

  public final int getFilterOrdering() {
    return this.json.optInt("filter_ordering");
  }

  // The second entry of "instance_count" is the maximum number of instances
  public final int getInstanceCount() {
    return this.attributes.optJSONArray("instance_count").optInt(1);
  }

  public final String getTip() {
    // Defaults to an empty string when no tip is given.
    return this.json.optString("tip", "");
  }

  @Override
  public String toString() {
    // Same as Object's toString, which FieldType's error log prints.
    return super.toString();
  }

  public final List<Validator> getValidators() {
    return this.validators;
  }
}
