package ir.briravik.business.field;

/**
 * One option of a ChoiceField: its id, the text shown and the value sent to the server. The id is
 * also the option's bit position in a choice bit flag.
 */
public final class ChoiceOption {
  public final int id;
  public final int index;
  public final String title;
  public final String value;
  public final boolean isDefault;

  public ChoiceOption(int id, String title, String value, boolean isDefault) {
    this.id = id;
    this.index = id;
    this.title = title;
    this.value = value;
    this.isDefault = isDefault;
  }

  // Spinners show an option by its title.
  @Override
  public String toString() {
    return title;
  }
}
