/*
 * Wraps one field's JSON definition and reads its properties on demand; the only work done up
 * front is pulling out the nested "flags" object at construction. Each subclass passes in the
 * FieldType that decides which organizer createOrganizer builds. The "corresponding" value doubles
 * as the field's key through Keyed. Flag reads fall back to defaults when a key is absent, so a
 * field is optional and editable unless the JSON says otherwise.
 */
package ir.briravik.c.field;

import android.app.Activity;

import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.download.JsonUtils;
import ir.briravik.post.Category;

import org.json.JSONObject;

public abstract class BaseField implements Keyed {
	protected JSONObject json;
	protected JSONObject flags;
	FieldType type;

	public BaseField(final JSONObject json, final FieldType fieldType) {
		this.json = json;
		this.flags = JsonUtils.getJsonObject(this.json, "flags");
		this.type = fieldType;
	}

	public final CharSequence getTitle() {
		return json.optString("title");
	}

	public final CharSequence getHint() {
		return json.optString("hint");
	}

	public final String getCorresponding() {
		return json.optString("corresponding");
	}

	public final boolean isOptional() {
		return flags.optBoolean("is_optional", true);
	}

	public final boolean isEditable() {
		return flags.optBoolean("is_editable", true);
	}

	public final boolean doesInvalidateReview() {
		return flags.optBoolean("does_invalidate_review", false);
	}

	public final boolean isListVisible() {
		return flags.optBoolean("list_visible", false);
	}

	public final int getInputOrdering() {
		return json.optInt("input_ordering");
	}

	public final int getFilterOrdering() {
		return json.optInt("filter_ordering");
	}

	public final String getTip() {
		return json.optString("tip", "");
	}

	/**
	 * True when the price is positive or the field is a URL field; e.g. price 0 on a TEXT field
	 * gives false, while any URL field gives true whatever its price.
	 */
	public final boolean hasPriceOrUrl() {
		return getPrice() > 0 || type == FieldType.URL;
	}

	public final int getPrice() {
		return json.optInt("price", 0);
	}

	/**
	 * INPUT and FILTER each look up their own key inside the "validations" object and fall back to
	 * the default pattern; DISPLAY and LIST always get the default.
	 */
	public final String getValidationPattern(final FieldScope scope) {
		switch (scope) {
		case INPUT:
			return JsonUtils.getStringOrDefault(
					JsonUtils.getJsonObject(json, "validations"), "input",
					getDefaultPattern());
		case FILTER:
			return JsonUtils.getStringOrDefault(
					JsonUtils.getJsonObject(json, "validations"), "filter",
					getDefaultPattern());
		default:
			return getDefaultPattern();
		}
	}

	/**
	 * Matches any text without line breaks, so a field with no validations accepts such input
	 * unless a subclass overrides getDefaultPattern.
	 */
	private final String pattern = ".*";

	public String getDefaultPattern() {
		return pattern;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public final FieldOrganizer createOrganizer(final Activity baseActivity,
			final Category category) {
		final FieldOrganizer organizer = type.createOrganizer(baseActivity,
				this, category);
		// The organizer is null when FieldType could not construct it; instanceof is false for
		// null, so that null is returned unchanged.
		if (organizer instanceof ActivityAware) {
			((ActivityAware) organizer).setActivity(baseActivity);
		}
		return organizer;
	}

	@Override
	public final String getKey() {
		return getCorresponding();
	}
}
