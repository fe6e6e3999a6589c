/*
 * One validation rule read from a field's JSON; only classes in this package can create it, and
 * BusinessField does so for each validator entry.
 */
package ir.briravik.business.field;

public final class Validator {
  public String value;
  public String message, type;

  Validator(String message, String type, String value) {
    this.message = message;
    this.type = type;
    this.value = value;
  }
}
