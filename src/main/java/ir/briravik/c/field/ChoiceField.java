/*
 * Builds the option list of a choice field from its JSON "choices" array and translates long bit
 * masks, where bit i means option i, into chosen options. The first letter of view_type picks one
 * of four choice FieldTypes. The read methods take a selectFirst flag that returns options in
 * reverse order.
 */
package ir.briravik.c.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ir.briravik.util.ReverseIterable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChoiceField extends BaseField {

	protected final List<ChoiceOption> choices = new ArrayList<ChoiceOption>();

	public ChoiceField(final JSONObject json) {
		super(json, fieldTypeOf(json));

		final JSONArray jsonChoices = this.json.optJSONArray("choices");
		// Choices are addressed as bits of a long mask.
		if (jsonChoices.length() > 62) {
			throw new RuntimeException();
		}

		for (int i = 0; i < jsonChoices.length(); i++) {
			final String label = jsonChoices.optString(i, "");
			// Reading stops at the first missing or empty label, so later entries are dropped even
			// if they are non-empty.
			if (label.length() <= 0) {
				break;
			}
			// A choice is the default only when filter_default equals its single bit:
			// filter_default 4 marks index 2, while 5 (two bits set) marks none.
			choices.add(new ChoiceOption(i, label, ((long) 1 << i) == this.json
					.optLong("filter_default")));
		}
	}

	private static FieldType fieldTypeOf(final JSONObject json) {
		switch (json.optString("view_type").charAt(0)) {
		case 'd':
			return FieldType.COMBO;
		case 'r':
			return FieldType.RADIO;
		case 'm':
			return FieldType.MULTI_CHOICE;
		case 'g':
			return FieldType.MULTI_COMBO;
		default:
			return null;
		}
	}

	/**
	 * Builds the JSON for a radio field ("r") with the given labels, in the form the constructor
	 * reads; an exception while filling it returns the keys put so far.
	 */
	public static JSONObject create(final String title,
			final String corresponding, final String[] choices) {
		final JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("hint", "");
			json.put("corresponding", corresponding);
			json.put("input_ordering", 100000);
			json.put("filter_ordering", 100000);
			json.put("slug", corresponding);
			json.put("place_id", 0);
			json.put("view_type", "r");
			json.put("default", 0);
			json.put("choices", new JSONArray(new ArrayList<String>(Arrays
					.asList(choices))));
		} catch (final JSONException e) {
		}
		return json;
	}

	public final List<ChoiceOption> getSelectedChoices(long selectedChoices,
			final boolean selectFirst) {
		final List<ChoiceOption> result = new ArrayList<ChoiceOption>();
		final int choiceCount = choices.size();
		// Shifts the mask right once per choice and stops when it reaches zero; e.g. mask 5
		// (binary 101) with three choices yields indices 0 and 2, or 2 then 0 when selectFirst is
		// set.
		for (int i = 0; selectedChoices > 0 && i < choiceCount; ++i, selectedChoices >>= 1) {
			if ((selectedChoices & 1) == 1) {
				result.add(choices.get(i));
			}
		}
		if (selectFirst) {
			Collections.reverse(result);
		}
		return result;
	}

	public final List<ChoiceSelection> getChoiceSelections(
			final long selectedChoices, final boolean selectFirst) {
		final List<ChoiceSelection> result = new ArrayList<ChoiceSelection>();
		for (final ChoiceOption choice : choices) {
			// Returns one entry per choice in list order, each flagged by testing its bit, so
			// unselected choices are included too.
			if (((long) 1 << choice.index & selectedChoices) > 0) {
				result.add(new ChoiceSelection(choice, true));
			} else {
				result.add(new ChoiceSelection(choice, false));
			}
		}
		if (selectFirst) {
			Collections.reverse(result);
		}
		return result;
	}

	public final Iterable<ChoiceOption> iterateChoices(
			final boolean selectFirst) {
		return selectFirst ? new ReverseIterable<ChoiceOption>(choices)
				: choices;
	}

	public final ChoiceOption findChoice(final long selectedChoice,
			final ChoiceOption defaultChoice) {
		for (final ChoiceOption choice : choices) {
			// Only a mask with exactly this choice's bit matches; 8 finds index 3, while 0 or a
			// mask with several bits returns defaultChoice.
			if (choice != null && ((long) 1 << choice.index) == selectedChoice) {
				return choice;
			}
		}
		return defaultChoice;
	}

	/**
	 * Requires at least one choice; on an empty list this throws IndexOutOfBoundsException.
	 */
	public final ChoiceOption getFirstChoice() {
		return choices.get(0);
	}

	public final ChoiceOption getLastChoice() {
		return choices.get(choices.size() - 1);
	}

	public final int getChoiceCount() {
		return choices.size();
	}

	public final boolean isReversed() {
		return flags.optBoolean("reversed_order", false);
	}
}
