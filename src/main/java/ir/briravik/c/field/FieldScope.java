/*
 * Names the contexts a field is used in; INPUT and FILTER have their own validation patterns.
 */
package ir.briravik.c.field;

public enum FieldScope {
	INPUT, FILTER, DISPLAY, LIST
}
