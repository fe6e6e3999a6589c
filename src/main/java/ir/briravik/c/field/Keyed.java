/*
 * Gives an object a string key; fields use their "corresponding" value.
 */
package ir.briravik.c.field;

public interface Keyed {
	public String getKey();
}
