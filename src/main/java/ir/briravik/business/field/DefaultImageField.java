package ir.briravik.business.field;

public final class DefaultImageField extends ImageField {

  /**
   * The constructor is protected and the class is final, so only code in this package can create
   * one.
   */
  protected DefaultImageField() {
    super(null);
  }
}
