/*
 * Builds a choice field from server JSON: the "presentation" attribute picks a combo, multi-choice
 * or radio type, and the "choices" array becomes an ordered option list. Selections travel as a
 * bit flag that the two lookup methods decode into options.
 */
package ir.briravik.business.field;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChoiceField extends BusinessField {
  protected final List<ChoiceOption> choices = new ArrayList<>();

  public ChoiceField(JSONObject jsonObject) {
    super(jsonObject, typeOf(jsonObject));
    final JSONArray choiceArray = this.attributes.optJSONArray("choices");

    // Options get 1-based positions (i + 1) in array order; a missing "choices" array leaves the
    // list empty.
    for (int i = 0; choiceArray != null && i < choiceArray.length(); i++) {
      String name = choiceArray.optJSONObject(i).optString("text");
      String value = choiceArray.optJSONObject(i).optString("value");
      this.choices.add(new ChoiceOption(i + 1, name, value, false));
    }
  }

  private static FieldType typeOf(JSONObject jsonObject) {
    JSONObject attribute = jsonObject.optJSONObject("attributes");
    String presentation = attribute.optString("presentation");
    // Any other presentation yields a null type.
    switch (presentation) {
      case "single_choice":
        return FieldType.COMBO;
      case "multi_choice":
        return FieldType.MULTI_CHOICE;
      case "radio":
        return FieldType.RADIO;
    }
    return null;
  }

  // Bit i + 1 of the flag selects the choice at position i (ids are 1-based)
  public final List<ChoiceOption> getSelectedChoices(long choiceBitflag) {
    List<ChoiceOption> selections = new ArrayList<>();

    // Stops once the remaining flag is zero. Example: flag 6 (binary 110) selects the choices at
    // positions 0 and 1; flag 1 selects none.
    for (int i = 0, count = this.choices.size(); choiceBitflag > 0L && i < count; i++, choiceBitflag >>= 1) {
      if ((choiceBitflag >> 1 & 1L) == 1L) {
        selections.add(this.choices.get(i));
      }
    }

    return selections;
  }

  // Marks each choice whose index bit is set in the flag
  public final List<ChoiceSelection> getChoiceSelections(long choiceBitflag) {
    List<ChoiceSelection> selections = new ArrayList<>();

    for (ChoiceOption choice : this.choices) {
      // Example: with indexes 1 to 3 and flag 6, the first two choices are marked selected and the
      // third is not.
      if ((choiceBitflag & 1L << choice.index) > 0L) {
        selections.add(new ChoiceSelection(choice, true));
      } else {
        selections.add(new ChoiceSelection(choice, false));
      }
    }

    return selections;
  }

  public final Iterable<ChoiceOption> getChoices() {
    return this.choices;
  }

  public final ChoiceOption findChoice(String defaultBin, ChoiceOption defaultOptionBin) {
    // Returns the first option whose value equals the given string, otherwise the given fallback.
    for (ChoiceOption binOption : this.choices) {
      if (binOption != null && binOption.value.equals(defaultBin))
        return binOption;
    }

    return defaultOptionBin;
  }
}
