/*
 * Contract for something that can refresh and report whether it is ready.
 */
package ir.briravik.controller.listeners;

public interface Toggleable {

    void onRefresh();

    boolean isReady();

}
