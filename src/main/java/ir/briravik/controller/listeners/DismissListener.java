/*
 * Single no-argument callback for when a dismissal happens.
 */
package ir.briravik.controller.listeners;

public interface DismissListener {

    void onDismiss();

}
