/*
 * No-argument callback for when an item is selected.
 */
package ir.briravik.controller.listeners;

public interface ItemSelectListener {

    public void onItemSelected();

}
