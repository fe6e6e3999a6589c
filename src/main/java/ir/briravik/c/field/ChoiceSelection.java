/*
 * Pairs a choice with whether its bit was set in a given mask.
 */
package ir.briravik.c.field;

public final class ChoiceSelection {
	public final ChoiceOption choice;
	public final boolean selected;

	public ChoiceSelection(final ChoiceOption choice, final boolean selected) {
		this.choice = choice;
		this.selected = selected;
	}

}
