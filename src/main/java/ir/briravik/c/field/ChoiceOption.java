/*
 * Holds one choice's position, which is also its bit in selection masks, its label as shown by
 * toString, and whether the field's filter default is exactly that bit.
 */
package ir.briravik.c.field;

public final class ChoiceOption {
	public final int index;
	public final String label;
	public final boolean selectedByDefault;

	public ChoiceOption(final int index, final String label,
			final boolean selectedByDefault) {
		this.index = index;
		this.label = label;
		this.selectedByDefault = selectedByDefault;
	}

	@Override
	public final String toString() {
		return label;
	}

}
