/*
 * Callback receiving a current state and a page position as ints.
 */
package ir.briravik.controller.listeners;

public interface StateListener {

    void setCurrentState(final int currentState, final int pagePosition);

}
