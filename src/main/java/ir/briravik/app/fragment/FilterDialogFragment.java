/*
 * Dialog that edits search filters for a category and reports the outcome through
 * FilterResultListener. onCreate resolves the category from the arguments and builds field
 * organizers from the JSON filter query; onCreateView connects FilterFieldListView and
 * FilterListAdapter to them. Applying (dismiss2) and resetting (close) both build a summary text,
 * the category's joined ids and the filter params, pass them to listener and dismiss the dialog. A
 * category change goes through ChooseCategoryActivity under request 129, and its result rebuilds
 * the organizers for the new category.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ir.briravik.analytics.EventBuilder;
import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.app.ChooseCategoryActivity;
import ir.briravik.controller.adapter.FilterCallback;
import ir.briravik.controller.adapter.FilterListAdapter;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.PlaceFieldOrganizer;
import ir.briravik.post.Category;
import ir.briravik.c.field.FieldScope;
import ir.briravik.category.CategoryRepository;
import ir.briravik.widget.Closeable;
import ir.briravik.widget.Dismissible;
import ir.briravik.widget.FilterFieldListView;
import ir.briravik.widget.Refreshable;

import java.util.ArrayList;
import java.util.Collections;

public final class FilterDialogFragment extends BaseDialogFragment implements FilterCallback, Refreshable, Dismissible, Closeable {
    public static String TAG = "filterfragmentdialog";

    /**
     * Enables or disables the category button, and decides whether close also falls back to the
     * root category.
     */
    private boolean canChangeCategory;
    private FilterListAdapter adapter;
    private Category category;
    private ArrayList<FieldOrganizer> organizers;
    /**
     * Set by code in this package; when it is null, results are computed but not delivered.
     */
    FilterResultListener listener;
    private FilterFieldListView filterList;
    
    /**
     * Defaults to the root category so a dialog created without arguments still has a category for
     * the adapter.
     */
    public FilterDialogFragment() {
        this.category = CategoryRepository.getInstance().rootCategory;
        this.organizers = new ArrayList<>();
    }

    public static FilterDialogFragment newInstance(String categoryId, String jsonFilterQuery, boolean canChangeCategory) {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putString("extra_category_id", categoryId);
        args.putString("briravik.intent.EXTRA_JSON_FILTER_QUERY", jsonFilterQuery);
        args.putBoolean("briravik.intent.EXTRA_CAN_CHANGE_CATEGORY", canChangeCategory);
        filterDialogFragment.setArguments(args);
        return filterDialogFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.canChangeCategory = getArguments().getBoolean("briravik.intent.EXTRA_CAN_CHANGE_CATEGORY", false);
            String categoryId = getArguments().getString("extra_category_id");
            // A null id or -2 selects the root category; any other value is looked up as a path.
            if (categoryId == null || categoryId.equals("-2")) {
                this.category = CategoryRepository.getInstance().rootCategory;
            } else {
                this.category = CategoryRepository.getInstance().findByPath(categoryId);
            }
            String extraJsonFilterQuery = getArguments().getString("briravik.intent.EXTRA_JSON_FILTER_QUERY");
            Activity activity = getActivity();
            // Organizers are built before any view exists, seeded from the JSON filter query
            // argument.
            ArrayList<FieldOrganizer> fieldOrganizers = FieldOrganizer.buildFieldOrganizers(this.category, activity, extraJsonFilterQuery);
            this.setFieldOrganizers(fieldOrganizers);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_filter_menu, container, false);
        // Touching outside the dialog or pressing Back cancels it without notifying the listener,
        // and the keyboard stays hidden when the dialog opens.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        this.filterList = (FilterFieldListView) view.findViewById(android.R.id.list);
        // The fragment registers itself for the category-button, apply and reset events.
        this.filterList.setCategoryButtonListener(this);
        this.filterList.setFilterAppliedListener(this);
        this.filterList.setFilterResetListener(this);
        this.filterList.setCategoryButtonEnabled(this.canChangeCategory);
        this.adapter = new FilterListAdapter(this.category, this.organizers, this.getContext());
        this.adapter.filterCallback = this;
        this.filterList.setAdapter(this.adapter);
        // Must run after the adapter is created, because isResetEnabled returns false while
        // adapter is null.
        this.filterList.setResetButtonEnabled(this.isResetEnabled());
        return view;
    }

    /**
     * Refills this.organizers in place: it drops organizers with no filter view and sorts the rest
     * with the FILTER-scope comparator.
     */
    private void setFieldOrganizers(ArrayList<FieldOrganizer> organizers) {
        this.organizers.clear();
        for (FieldOrganizer fieldOrganizer : organizers) {
            if (fieldOrganizer.getFilterView() != null) {
                this.organizers.add(fieldOrganizer);
            }
        }
        Collections.sort(this.organizers, FieldOrganizer.getComparator(FieldScope.FILTER));
    }

    /**
     * Example: a non-root category with canChangeCategory true enables reset even when no field is
     * selected; on the root category the result depends only on whether any filter is selected.
     */
    private boolean isResetEnabled() {
        boolean b;
        if (this.adapter == null) {
            b = false;
        } else if (!this.category.isRoot() && this.canChangeCategory) {
            b = true;
        } else {
            b = FieldOrganizer.isAnyFilterSelected(this.organizers);
        }
        return b;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void refresh() {
        // The activity starts the chooser, not this fragment, so the result reaches
        // onActivityResult here only if the host activity forwards it with request code 129.
        Intent intent = new Intent(this.getContext(), ChooseCategoryActivity.class);
        intent.putExtra("categoryFilterType", CategoryConfig.TOP_LEVEL - 1);
        intent.putExtra("briravik.intent.EXTRA_SUGGESTION_TEXT_RES", R.string.search_in_);
        this.getActivity().startActivityForResult(intent, 129);
    }

    @Override
    public final void dismiss2() {
        // The reset flag also serves as isFiltered. true picks the filtered-on summary of selected
        // names, and false picks the plain filter-on text listing the filter names.
        boolean b = this.isResetEnabled();
        this.filterList.setResetButtonEnabled(b);
        String s;
        if (b) {
            s = this.getContext().getString(R.string.filtered_on_, FieldOrganizer.buildSelectedFilterNames(this.organizers, this.category, this.getContext(), this.canChangeCategory));
        } else {
            s = this.getContext().getString(R.string.filter_on_, FieldOrganizer.buildFilterNames(this.organizers));
        }
        String filterParams = FieldOrganizer.getFilterParams(this.organizers);
        String categoryId = this.category.joinIds();
        // Without a listener the dialog still dismisses, and the result is not delivered.
        if (this.listener != null) {
            this.listener.onFilterApplied(s, b, categoryId, filterParams);
        }
        this.dismiss();
    }

    @Override
    public final void close() {
        try {
            // Analytics errors are swallowed so that tracking cannot stop the reset.
            AnalyticsManager.getInstance().track(new EventBuilder().setAction("action_click_reset_filters").put("filter_data", FieldOrganizer.getFilterParams(this.organizers)));
        } catch (Exception ignored) {
        }
        // When the category may change, a reset also returns to the root category and rebuilds its
        // organizers from an empty query before clearing them.
        if (this.canChangeCategory) {
            this.category = CategoryRepository.getInstance().rootCategory;
            this.adapter.userData = CategoryRepository.getInstance().rootCategory;
            ArrayList<FieldOrganizer> fieldOrganizers = FieldOrganizer.buildFieldOrganizers(this.category, this.getActivity(), "");
            this.setFieldOrganizers(fieldOrganizers);
            this.adapter.setFilters(this.organizers);
        }

        for (FieldOrganizer fieldOrganizer : organizers) {
            fieldOrganizer.resetFilter();
        }
        this.filterList.setResetButtonEnabled(false);
        this.filterList.populateFields();
        String s = this.getContext().getString(R.string.filter_on_, FieldOrganizer.buildFilterNames(this.organizers));
        // isFiltered is false and the filter params are empty, so the listener receives an
        // unfiltered state for the current category.
        if (this.listener != null) {
            this.listener.onFilterApplied(s, false, this.category.joinIds(), "");
        }
        this.dismiss();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("android.intent.extra.TEXT");
            Category category;
            // As in onCreate, null or -2 means the root category.
            if (path == null || path.equals("-2")) {
                category = CategoryRepository.getInstance().rootCategory;
            } else {
                category = CategoryRepository.getInstance().findByPath(path);
            }
            // Fresh organizers are built only when the old category is not root, differs from the
            // new one and is not its parent; otherwise the current organizers are also passed to
            // buildFieldOrganizers. Moving to a direct child therefore takes the second branch,
            // and moving to a sibling takes the first.
            boolean b2 = !this.category.isRoot() && !this.category.equals(category) && (!category.hasParent() || !category.getParent().equals(this.category));
            if (b2) {
                this.setFieldOrganizers(FieldOrganizer.buildFieldOrganizers(category, this.getActivity(), ""));
            } else {
                this.setFieldOrganizers(FieldOrganizer.buildFieldOrganizers(category, this.getActivity(), "", this.organizers));
            }
            this.adapter.setFilters(this.organizers);
            // Updated only after the comparison above, which needs the previous category.
            this.category = category;
            this.adapter.userData = this.category;
            this.filterList.populateFields();
        }
        // Runs for every result, not only request 129, so place organizers see the results of
        // their own requests.
        for (FieldOrganizer fieldOrganizer : organizers) {
            if (fieldOrganizer instanceof PlaceFieldOrganizer) {
                fieldOrganizer.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
