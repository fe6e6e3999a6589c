/*
 * Callback told which field's filter changed and whether it was removed.
 */
package ir.briravik.controller.fieldorganizer;

public interface FilterChangeListener {

    void onFilterChanged(final String fieldCorresponding, final boolean isRemoveFilter);

}
