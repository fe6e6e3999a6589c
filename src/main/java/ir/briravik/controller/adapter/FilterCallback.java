/*
 * Empty callback type that FilterListAdapter exposes as its public filterCallback field.
 */
package ir.briravik.controller.adapter;

public interface FilterCallback {
}
