package ir.briravik.controller.fieldorganizer.file;

/**
 * Told when a filter button is chosen: the button's value and whether the selection changed.
 */
public interface FilterModifiedListener {
    void onFilterModified(String value, boolean changed);
}
