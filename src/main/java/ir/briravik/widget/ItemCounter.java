/*
 * Single-method contract reporting how many items something currently holds.
 */
package ir.briravik.widget;

public interface ItemCounter {
    int getCount();
}
