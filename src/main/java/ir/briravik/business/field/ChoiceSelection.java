/*
 * Pairs one choice option with whether a bit flag marks it selected; built by
 * ChoiceField.getChoiceSelections.
 */
package ir.briravik.business.field;

public final class ChoiceSelection {
  public final ChoiceOption choice;
  public final boolean selected;

  public ChoiceSelection(ChoiceOption choice, boolean selected) {
    this.choice = choice;
    this.selected = selected;
  }
}
