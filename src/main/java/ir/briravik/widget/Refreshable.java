/*
 * Single-method contract for objects that can reload their content.
 */
package ir.briravik.widget;

public interface Refreshable {
    void refresh();
}
