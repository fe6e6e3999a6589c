/*
 * Single-method contract for objects that can perform a jump action.
 */
package ir.briravik.widget;

public interface Jumpable {
    void jump();
}
