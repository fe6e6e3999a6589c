/*
 * Each organizer binds one BaseField of a Category to its UI: subclasses inflate the input, edit,
 * filter and display views and report the field's value, error and filter state, while this base
 * keeps the cached views, the field's draft in a DraftStore and the change listener. Static
 * helpers build the organizer list for a category with a promotions choice organizer first,
 * restore filter state from a saved query, and write active filters back. Saved queries are JSON
 * arrays of {"key": corresponding, "value": [key, operator ordinal, [data]]}, the form
 * getFilterParams writes and buildFieldOrganizers parses.
 */
package ir.briravik.controller.fieldorganizer;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.briravik.controller.fieldorganizer.choice.ChoiceFieldOrganizer;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceField;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.util.DeviceInfo;
import ir.briravik.widget.BriravikToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import b.a.a.a.a.f;
import b.a.a.a.a.g;
import b.a.a.a.a.h;
import b.a.a.a.a.i;

/**
 * A Field organizer encapsulates field and UI relation. it manages field UI among all scopes.
 */
public abstract class FieldOrganizer {


    /**
     * Corresponding draftStore for field.
     */
    protected final DraftStore draftStore;
    public final BaseField field;
    protected final Category category;
    protected final LayoutInflater inflater;
    private final Context context;
    /**
     * UI views
     */
    private View filterView;
    private View displayView;
    /**
     * Shared by getInputView and getEditView, so whichever of them runs first fixes the view both
     * return.
     */
    private View inputView;
    public FilterChangeListener filterModifiedListener;

    public FieldOrganizer(final Context context, final BaseField field, final Category category) {
        super();
        this.field = field;
        this.context = context;
        this.category = category;
        this.inflater = LayoutInflater.from(context);
        // The draft key comes from the field, so organizers for the same field share one stored
        // draft.
        this.draftStore = new DraftStore(field, context);
    }

    /**
     * {@link org.json.JSONObject} style values.
     * Such as [key, function, [data]]
     */
    public static JSONArray toJSONObject(final String key, final FilterOperator function, final Object... data) throws JSONException {
        // Example: key "price", an operator with ordinal 2 and data 100, 500 give
        // ["price",2,[100,500]]. The operator is sent as its enum ordinal, so reordering
        // FilterOperator constants changes the numbers sent.
        final JSONArray jsonQuery = new JSONArray();

        jsonQuery.put(key);
        jsonQuery.put(function.ordinal());
        final JSONArray jsonData = new JSONArray();
        for (final Object datum : data) {
            jsonData.put(datum);
        }
        jsonQuery.put(jsonData);

        return jsonQuery;
    }

    public static JSONArray toJSONObject(final String key, final FilterOperator function, final JSONArray data) throws JSONException {
        final JSONArray jsonQuery = new JSONArray();

        jsonQuery.put(key);
        jsonQuery.put(function.ordinal());
        // Puts the given array as the third element as a whole instead of wrapping each datum.
        jsonQuery.put(data);

        return jsonQuery;
    }

    /**
     * Creates list of field organizers for given category with their default values.
     */
    public static ArrayList<FieldOrganizer> buildFieldOrganizers(final Category category, final Activity activity, final String query) {
        // With no old organizers every organizer is newly created and fed from the query.
        return buildFieldOrganizers(category, activity, query, null);
    }

    /**
     * Builds list of field organizers for given category.
     * If given current organizers it looks for field organizers with same field
     * and adds them as they are for previous state of that filter.
     *
     * @param oldOrganizers organizers to reuse for fields they already cover, may be null
     */
    public static ArrayList<FieldOrganizer> buildFieldOrganizers(
            final Category category, final Activity activity, final String query,
            final List<FieldOrganizer> oldOrganizers) {
        final ArrayList<FieldOrganizer> formOrganizers = new ArrayList<>();

        JSONArray filterQuery = null;
        if (!TextUtils.isEmpty(query)) {
            try {
                // Text that is not a JSON array leaves filterQuery null, so no organizer is fed
                // from it.
                filterQuery = new JSONArray(query);
            } catch (JSONException ignored) {
            }
        }

        // Creates filter organizers for category fields.
        final List<BaseField> filterFields = category.getFields(FieldScope.FILTER);

        // Creates promotion field organizer for filter panel.
        final ChoiceField promotionField = new ChoiceField(ChoiceField.create(
                activity.getString(R.string.label),
                "promotions",
                new String[]{activity.getString(R.string.urgent)}));

        // The reuse lookup matches by getCorresponding(), so this newly built promotions field
        // still finds an organizer made from an earlier one.
        FieldOrganizer promotionFieldOrganizer = getExistingFieldOrganizer(oldOrganizers, promotionField);
        if (promotionFieldOrganizer == null) {
            // Built against the root category rather than the given one.
            promotionFieldOrganizer = new ChoiceFieldOrganizer(activity, promotionField, CategoryRepository.getInstance().rootCategory);
        }
        // Unlike the category fields below, the promotions organizer is fed from the query even
        // when it is reused.
        setFilterQuery(promotionField, promotionFieldOrganizer, filterQuery);
        formOrganizers.add(promotionFieldOrganizer);

        for (BaseField fields : filterFields) {
            FieldOrganizer fieldOrganizer = getExistingFieldOrganizer(oldOrganizers, fields);
            // A reused organizer keeps its current state; only new ones are fed from the query.
            if (fieldOrganizer == null) {
                fieldOrganizer = fields.createOrganizer(activity, category);
                setFilterQuery(fields, fieldOrganizer, filterQuery);
            }
            formOrganizers.add(fieldOrganizer);
        }

        return formOrganizers;
    }


    /**
     * Converts a json filter query to key/value format, keeping only filters of the category's fields.
     *
     * @param category       category to convert filterQuery to this category
     * @param filterQueryObj json filterQuery to be converted
     */
    public static JSONArray buildJsonArrayFilterQuery(final Category category, final Activity activity, final JSONArray filterQueryObj) {
        final JSONArray jsonArray = new JSONArray();

        // Fresh organizers are built just to collect the category's correspondings, the promotions
        // one included.
        final List<FieldOrganizer> filterFieldOrganizers = buildFieldOrganizers(category, activity, null);
        final HashSet<String> fieldCorresponds = new HashSet<>();
        for (final FieldOrganizer fieldOrganizer : filterFieldOrganizers) {
            fieldCorresponds.add(fieldOrganizer.getField().getCorresponding());
        }

        for (int i = 0; i < filterQueryObj.length(); i++) {
            try {
                JSONArray obj = filterQueryObj.getJSONArray(i);
                // Empty arrays and entries whose first element is not one of the category's keys
                // are dropped. Example: with only "price" in the category,
                // [["price",2,[100,500]],["color",0,[1]]] becomes
                // [{"key":"price","value":["price",2,[100,500]]}].
                if (obj.length() > 0 && fieldCorresponds.contains(obj.getString(0))) {
                    JSONObject filterObj = new JSONObject();
                    filterObj.put("key", obj.getString(0));
                    filterObj.put("value", obj);
                    jsonArray.put(filterObj);
                }
            } catch (JSONException e) {
                // An entry that is not an array is logged and skipped; later entries are still
                // converted.
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Finds an organizer among given ones whose field has the same corresponding as given field.
     */
    private static FieldOrganizer getExistingFieldOrganizer(final List<FieldOrganizer> oldOrganizers, final BaseField field) {
        if (oldOrganizers != null) {
            for (final FieldOrganizer fOrg : oldOrganizers) {
                // The first matching organizer wins.
                if (field.getCorresponding().equals(fOrg.getField().getCorresponding())) {
                    return fOrg;
                }
            }
        }
        return null;
    }

    public static void setFilterQuery(final BaseField field, final FieldOrganizer organizer, final JSONArray filterQuery) {
        if (filterQuery != null) {
            // Parse a query object and feed a FieldOrganizer with it.
            try {
                // A malformed entry, such as one that is not an object or has no "key", throws and
                // silently ends the scan, skipping later entries and initEmptyChoice.
                for (int i = 0; i < filterQuery.length(); i++) {
                    final JSONObject query = filterQuery.getJSONObject(i);
                    // The first entry whose key matches gets its "value" array; later entries with
                    // the same key are ignored.
                    if (field.getCorresponding().equals(query.getString("key"))) {
                        organizer.setFilterQuery(query.getJSONArray("value"));
                        return;
                    }
                }
                // Reached when no entry matches, so subclasses can set their empty state; a null
                // filterQuery calls neither method.
                organizer.initEmptyChoice();
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Concatenates all organizers filter values as list of JSONArrays
     */
    public static String getFilterParams(final ArrayList<FieldOrganizer> fieldOrganizers) {
        final JSONArray paramList = new JSONArray();

        for (final FieldOrganizer fieldOrganizer : fieldOrganizers) {
            try {
                // Null when the organizer's filter is not active, so just active filters are
                // written; an empty list gives "[]".
                final JSONArray valsFilter = fieldOrganizer.getFieldFilterQuery();
                if (valsFilter != null) {
                    final JSONObject filterInfo = new JSONObject();
                    filterInfo.put("key", fieldOrganizer.getField().getCorresponding());
                    filterInfo.put("value", valsFilter);
                    paramList.put(filterInfo);
                }
            } catch (JSONException ignored) {
            }
        }

        return paramList.toString();
    }

    /**
     * Builds field names for given FieldOrganizers that have a filter view.
     */
    public static String buildFilterNames(final ArrayList<FieldOrganizer> fieldOrganizers) {
        final StringBuilder label = new StringBuilder();
        String delim = "";
        for (final FieldOrganizer fieldOrganizer : fieldOrganizers) {
            // Where the subclass has filter UI, getFilterView builds new views and replaces
            // filterView on each call; organizers returning null are left out.
            if (fieldOrganizer.getFilterView() != null) {
                label.append(delim).append(fieldOrganizer.getField().getTitle().toString());
                // The separator is an Arabic comma and a space, placed only between names, e.g.
                // "A، B".
                delim = "، ";
            }
        }

        return label.toString();
    }

    /**
     * Builds field names for given FieldOrganizers, ONLY if they are 'applied' as filters.
     *
     * @param noCategory when true and category is not root, the category label is appended too.
     */
    public static String buildSelectedFilterNames(final ArrayList<FieldOrganizer> fieldOrganizers, final Category category, final Context context, final boolean noCategory) {
        final StringBuilder label = new StringBuilder();
        String delim = "";
        for (final FieldOrganizer fieldOrganizer : fieldOrganizers) {
            if (fieldOrganizer.isFilterEnabled()) {
                label.append(delim).append(fieldOrganizer.getField().getTitle().toString());
                delim = "، ";
            }
        }
        // The category label is preceded by the separator only when a field name came before it.
        if (noCategory && !category.isRoot()) {
            label.append(delim).append(context.getString(R.string.category));
        }

        return label.toString();
    }

    public static boolean isAnyFilterSelected(ArrayList<FieldOrganizer> fieldOrganizers) {
        for (final FieldOrganizer fieldOrganizer : fieldOrganizers) {
            if (fieldOrganizer.isFilterEnabled()) {
                return true;
            }
        }
        // An empty list gives false.
        return false;
    }

    /**
     * Returns comparator for field organizers based on given scope.
     * It compares two field organizers based on the order defined in field for that scoe.
     */
    public static Comparator<FieldOrganizer> getComparator(final FieldScope scope) {
        // FieldOrganizerComparator is a raw Comparator, so this return is an unchecked conversion.
        return new FieldOrganizerComparator(scope);
    }

    /**
     * Shows the tool tip button if field has a tip.
     */
    protected void addTooltip(final View view) {
        // getTip() must not be null. An empty tip leaves the tool_tip view as the layout has it;
        // with a tip, the view must contain a tool_tip child.
        final boolean hasTip = field.getTip().length() > 0;
        if (hasTip) {
            final View toolTip = view.findViewById(R.id.tool_tip);
            toolTip.setVisibility(View.VISIBLE);
            toolTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Below Ice Cream Sandwich the tip is shown as a toast.
                    if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                        // The number passed is the larger of 3000 and 85 per tip character: a
                        // 40-character tip gives 3400, a 20-character one 3000.
                        final g bubble = f.a().c().a(v, i.TOP).a(h.c, Math.max(3000, (field.getTip().length()) * 85)).b();
                        bubble.b_3 = field.getTip();
                        bubble.a().c();
                    } else {
                        BriravikToast.show(v.getContext(), field.getTip());
                    }
                }
            });
        }
    }

    public void clearDraft() {
        // Removes this field's stored draft, so an input view inflated later gets null as its
        // draft.
        draftStore.clear();
    }

    @Deprecated
    public View getDisplayView(final String s) {
        displayView = inflateDisplayView(s);
        return displayView;
    }

    public View getDisplayTitleView() {
        // Builds a new TextView on each call; the 4 passed to setPadding is in pixels.
        final TextView displayView = new TextView(this.getContext());
        displayView.setGravity(Gravity.LEFT);
        displayView.setTextColor(Color.GRAY);
        displayView.setText(getField().getTitle());
        displayView.setPadding(displayView.getPaddingLeft(), 4, displayView.getPaddingRight(), displayView.getPaddingBottom());
        return displayView;
    }

    public View getDisplayValueView(String s) {
        // The raw string is first turned into display text by the subclass.
        s = getDisplayValue(s);

        final TextView displayView = new TextView(this.getContext());
        displayView.setText(s);
        displayView.setGravity(Gravity.RIGHT);
        displayView.setTextColor(Color.parseColor("#333333"));
        displayView.setPadding(displayView.getPaddingLeft(), 4, displayView.getPaddingRight(), displayView.getPaddingBottom());

        return displayView;
    }

    public BaseField getField() {
        return field;
    }

    /**
     * Resulted filter query to be sent.
     */
    public JSONArray getFieldFilterQuery() throws JSONException {
        // Null when doesNeedSending() is false, which getFilterParams uses to leave this field
        // out.
        return doesNeedSending() ? getFilterQuery() : null;
    }

    /**
     * Form a filter view.
     */
    public View getFilterView() {
        // Returns null, leaving filterView unchanged, when the subclass has no filter UI.
        final View core = inflateFilterView();
        if (core != null) {
            filterView = LayoutInflater.from(context).inflate(R.layout.field_filter, null);
            ((TextView) filterView.findViewById(R.id.label)).setText(field.getTitle());
            ((LinearLayout) filterView.findViewById(R.id.core_container)).addView(core, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return filterView;
        }
        return null;
    }

    /**
     * Applies given enabled parameter to a given view and all its children recursively.
     */
    protected void setViewEnabled(final View view, final boolean enabled) {
        // Recurses depth-first through every descendant, so disabling an edit view disables all
        // nested inputs.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = ((ViewGroup) view);
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Inflates the input view once, filled with the saved draft.
     */
    public View getInputView() {
        // The draft is read only at first inflation; later saves don't refresh an existing view.
        if (inputView == null) {
            inputView = inflateInputView(draftStore.load());
        }
        return inputView;
    }

    public View getEditView(final String s) {
        // If the input view already exists, from here or getInputView, s is ignored.
        if (inputView == null) {
            inputView = inflateEditView(s);
        }
        return inputView;
    }

    /**
     * Creates edit view from given data.
     */
    protected View inflateEditView(final String s) {
        final View view = inflateInputView(s);
        // For a field that is not editable, every view in the tree is disabled.
        setViewEnabled(view, getField().isEditable());
        // Only layouts with a reviewable_message get the review notice and matching background.
        if (view.findViewById(R.id.reviewable_message) != null) {
            view.findViewById(R.id.reviewable_message).setVisibility(getField().doesInvalidateReview() ? View.VISIBLE : View.GONE);
            view.setBackgroundResource(getField().doesInvalidateReview() ? R.drawable.post_create_item_bg_reviewable : R.drawable.post_create_item_bg_normal);
        }
        return view;
    }

    /**
     * Empty by default, for subclasses to override.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Saves current input value as draft.
     */
    public void saveDraft() {
        // Stores getInputValue() via toString(); a null value clears the stored draft.
        draftStore.save(getInputValue());
    }

    public void showError(final String errMsg) {
        // getInputView() inflates the input view if needed; its layout must contain error and root
        // children.
        final TextView errorText = ((TextView) getInputView().findViewById(R.id.error));
        final View root = getInputView().findViewById(R.id.root);
        final int padding_v = (int) context.getResources().getDimension(R.dimen.post_create_item_padding_vertical);
        final int padding_h = (int) context.getResources().getDimension(R.dimen.post_create_item_padding_horizontal);
        if (errMsg != null) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errMsg);
            root.setBackgroundResource(R.drawable.post_create_item_bg_error);
        } else {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
            // The reviewable notice is looked up only under the error text's parent.
            final View reviewableMessage = ((View) errorText.getParent()).findViewById(R.id.reviewable_message);
            if (reviewableMessage != null && reviewableMessage.getVisibility() == View.VISIBLE && getField().doesInvalidateReview()) {
                root.setBackgroundResource(R.drawable.post_create_item_bg_reviewable);
            } else {
                root.setBackgroundResource(R.drawable.post_create_item_bg_normal);
            }
        }
        // Padding is set again last because setting a background drawable can replace the view's
        // padding with the drawable's own.
        root.setPadding(padding_h, padding_v, padding_h, padding_v);
    }

    /**
     * Checks validity of field value.
     */
    public boolean validateInput() {
        // Also updates the view: a null error hides the message, a non-null one shows it.
        String errMsg = getInputError();
        showError(errMsg);
        return errMsg == null;
    }

    public boolean doesNeedSending() {
        // By default a field is sent exactly when its filter is enabled.
        return isFilterEnabled();
    }

    /**
     * No-op hook called by the static setFilterQuery when the query has no entry for this field.
     */
    protected void initEmptyChoice() {
    }

    public Context getContext() {
        return context;
    }

    public void setFilterModifiedListener(FilterChangeListener filterModifiedListener) {
        this.filterModifiedListener = filterModifiedListener;
    }

    /**
     * Called here only through getFieldFilterQuery; its array becomes the "value" of this field's
     * entry in getFilterParams.
     */
    protected abstract JSONArray getFilterQuery() throws JSONException;

    public abstract void resetFilter();

    /**
     * Receives the "value" array of the matching entry from the static setFilterQuery.
     */
    public abstract void setFilterQuery(final JSONArray query);

    public abstract String getCurrentFilterValue();

    public abstract boolean isFilterEnabled();

    public abstract Object getInputValue();

    /**
     * Used by getDisplayValueView to turn the raw string into shown text.
     */
    public abstract String getDisplayValue(final Object s);

    /**
     * Returns error message of current input.
     * If current input is valid, error is null.
     */
    public abstract String getInputError();

    public abstract boolean getInputWarning();

    /**
     * Gets the saved draft, possibly null, from getInputView, or the given data from
     * inflateEditView.
     */
    protected abstract View inflateInputView(final String s);

    /**
     * Null means no filter UI: getFilterView then returns null and buildFilterNames skips the
     * field.
     */
    protected abstract View inflateFilterView();

    public abstract View inflateDisplayView(final String s);

}
