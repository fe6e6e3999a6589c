/*
 * Single-method contract for objects that can be dismissed via dismiss2.
 */
package ir.briravik.widget;

public interface Dismissible {
    void dismiss2();
}
