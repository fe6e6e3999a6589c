/*
 * An image field built without server JSON: its only attribute, presentation "image", makes
 * ImageField pick the IMAGE type.
 */
package ir.briravik.business.field;

import java.util.Collections;

import org.json.JSONObject;

public final class DefaultImageField extends ImageField {

  protected DefaultImageField() {
    super(new JSONObject(Collections.singletonMap("attributes", Collections.singletonMap("presentation", "image"))));
  }
}
