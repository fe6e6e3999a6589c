/*
 * Callback reporting a selected index as an int.
 */
package ir.briravik.controller.listeners;

public interface IndexListener {

    public void onIndexSelected(final int index);

}
