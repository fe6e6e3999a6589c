/*
 * Wraps one category's JSON together with a copy of its ancestor chain. From these it derives
 * breadcrumbs, slug paths and space-separated id lists. getBreadcrumbs is the base of buildPath
 * and joinIds: the parents come first, root-first, and the category itself comes last. Field
 * definitions come from CategoryRepository on first request per scope and are cached in
 * fieldCache. Equality and hashing use only the JSON "id", so two instances with the same id are
 * interchangeable as map keys.
 */
package ir.briravik.post;

import ir.briravik.category.CategoryRepository;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.field.NumberField;
import ir.briravik.c.field.PlaceField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Category {
    public final JSONObject json;
    public final int depth;
    private final List<Category> parents;
    private final int visibility;
    /**
     * Holds one list per FieldScope; getFields fills it on the first miss and returns that same
     * list instance afterwards.
     */
    private Map<FieldScope, List<BaseField>> fieldCache = new WeakHashMap<>();

    /**
     * Absent flags count as true. Both true gives INPUT_AND_FILTER, and input only gives
     * INPUT_ONLY. Anything else gives NOT_IN_INPUT, including filter-only. For example,
     * show_in_filter false with show_in_input true yields INPUT_ONLY.
     */
    public Category(JSONObject json, List<Category> parents, int depth) {
        this.json = json;
        this.depth = depth;
        boolean showInFilter = this.json.optBoolean("show_in_filter", true);
        boolean showInInput = this.json.optBoolean("show_in_input", true);

        if (showInFilter && showInInput) {
            visibility = CategoryKind.INPUT_AND_FILTER;
        } else {
            if (showInInput) {
                visibility = CategoryKind.INPUT_ONLY;
            } else {
                visibility = CategoryKind.NOT_IN_INPUT;
            }
        }

        // Copied so that later changes to the caller's list do not alter this category's
        // breadcrumbs or parent.
        this.parents = new ArrayList<>(parents);
    }

    /**
     * The unused byte parameter only separates this overload from the (JSONObject, List, int) one.
     * Here the int is taken directly as visibility and depth is fixed at 0.
     */
    public Category(JSONObject json, List<Category> parents, int visibility,
                    byte ignored) {
        this.json = json;
        this.parents = new ArrayList<>(parents);
        this.visibility = visibility;
        this.depth = 0;
    }

    /**
     * Both visibility flags are written as false, so passing the result to the first constructor
     * yields NOT_IN_INPUT. Any JSONException is swallowed and the partly filled object is
     * returned.
     */
    public static JSONObject buildCategoryJson(int id, String title,
                                               String level, boolean isMonetaryCategory) {
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("show_in_filter", false);
            result.put("show_in_input", false);
            result.put("is_monetary", isMonetaryCategory);
            result.put("new", false);
            result.put("slug", null);
            result.put("name", title);
            result.put("level", level);
            result.put("place_id", 0);
        } catch (JSONException ignored) {
        }
        return result;
    }

    public final CharSequence getName() {
        return json.optString("name");
    }

    public final boolean isMonetary() {
        return json.optBoolean("is_monetary", false);
    }

    public final List<Category> getBreadcrumbs() {
        List<Category> result = new ArrayList<>(parents);
        // Root (id 0) and HIDDEN categories contribute only their ancestors. In this class only
        // the second constructor can set HIDDEN.
        if (!isRoot() && visibility != CategoryKind.HIDDEN) {
            result.add(this);
        }
        return result;
    }

    public final Category getParent() {
        // Parents are kept root-first, so the last entry is the direct parent.
        return hasParent() ? parents.get(parents.size() - 1) : null;
    }

    public final boolean hasParent() {
        return parents != null && parents.size() > 0;
    }

    /**
     * For example, path "/s/" with breadcrumb slugs "a" and "b" gives "/s/a/b/". A breadcrumb
     * without a slug appends just "/".
     */
    public final String buildPath(String path) {
        StringBuilder sb = new StringBuilder(path);
        for (Category cat : getBreadcrumbs()) {
            sb.append(cat.json.optString("slug")).append("/");
        }
        return sb.toString();
    }

    public final int getId() {
        return json.optInt("id");
    }

    public final String getLevel() {
        return json.optString("level");
    }

    /**
     * For LIST scope, the repository list is extended in place. If no returned field has
     * corresponding "v09", a NumberField for v09 is appended. If none has "place", a PlaceField
     * for place is appended. If a put fails, the additions made before the failure stay in the
     * list.
     */
    public final List<BaseField> getFields(final FieldScope scope) {
        List<BaseField> result;
        if (!fieldCache.containsKey(scope)) {
            result = CategoryRepository.getInstance().getFields(this, scope);
            if (scope.equals(FieldScope.LIST)) {
                try {
                    boolean needsFakePrice = true;
                    boolean needsFakePlace = true;
                    for (int j = 0; j < result.size(); j++) {
                        BaseField f = result.get(j);
                        String corresponding = f.getCorresponding();
                        if (corresponding.equals("v09")) {
                            needsFakePrice = false;
                        }
                        if (corresponding.equals("place")) {
                            needsFakePlace = false;
                        }
                    }
                    if (needsFakePrice) {
                        JSONObject catChatV = new JSONObject();
                        catChatV.put("category_id", "0");
                        catChatV.put("corresponding", "v09");
                        catChatV.put("input_ordering", 1030);
                        catChatV.put("filter_ordering", 32767);
                        catChatV.put("view_type", "p");
                        catChatV.put("type", "int");
                        catChatV.put("level", "cat0");
                        catChatV.put("flags",
                                new JSONObject().put("list_visible", true));

                        BaseField priceField = new NumberField(catChatV);
                        result.add(priceField);
                    }

                    if (needsFakePlace) {
                        JSONObject catFakePlace = new JSONObject();
                        catFakePlace.put("category_id", 0);
                        catFakePlace.put("corresponding", "place");
                        catFakePlace.put("input_ordering", 1030);
                        catFakePlace.put("filter_ordering", 200);
                        catFakePlace.put("type", "place");
                        catFakePlace.put("level", "cat0");
                        catFakePlace.put("flags",
                                new JSONObject().put("list_visible", true));

                        BaseField fakePlaceField = new PlaceField(catFakePlace);
                        result.add(fakePlaceField);
                    }
                } catch (JSONException ignored) {

                }
            }
            // The list is cached after any additions, so later LIST calls skip the scan. Callers
            // that modify the returned list also change the cached copy.
            fieldCache.put(scope, result);
        } else {
            result = fieldCache.get(scope);
        }
        return result;
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    @Override
    public final boolean equals(Object o) {
        // Only the id is compared, which matches hashCode returning that same id.
        return o instanceof Category
                && getId() == ((Category) o).getId();
    }

    @Override
    public final int hashCode() {
        return getId();
    }

    public final boolean isRoot() {
        return getId() == 0;
    }

    /**
     * Joins the breadcrumb ids with single spaces, e.g. ids 3 and 17 give "3 17". When breadcrumbs
     * are empty, as for a root with no parents, the category's own id is returned, e.g. "0".
     */
    public final String joinIds() {
        List<Category> breadcrumbs = getBreadcrumbs();
        String li;
        if (!breadcrumbs.isEmpty()) {
            li = "".concat(String.valueOf(breadcrumbs.get(0).getId()));
            for (int i = 1; i < breadcrumbs.size(); ++i) {
                li = li.concat(" ").concat(String.valueOf(breadcrumbs.get(i)
                        .getId()));
            }
        } else {
            li = String.valueOf(getId());
        }
        return li;
    }

}
