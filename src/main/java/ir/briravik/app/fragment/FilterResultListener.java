/*
 * Callback that receives a filter dialog's applied or reset result.
 */
package ir.briravik.app.fragment;

public interface FilterResultListener {
    void onFilterApplied(String selectedFilterText, boolean isFiltered, String selectedCategoryIds, String filterJsonQuery);
}
