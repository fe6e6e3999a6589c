/*
 * Reads the category tree and its field definitions from the local database and turns rows into
 * Category and field objects. Categories are rebuilt from root to leaf so each one carries its
 * parent chain. findById walks parent links up into a path, findByPath parses that path into ids,
 * and findByIds queries them all in one pass. getChildren lists one level with optional synthetic
 * all and misc entries, and getFields merges the field rows of a category and its ancestors. A
 * single shared instance uses the shared database helper and a root category built in memory.
 */
package ir.briravik.category;

import af.briravik.R;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import ir.briravik.app.BriravikApp;
import ir.briravik.app.fragment.CategoryConfig;
import ir.briravik.post.Category;
import ir.briravik.post.CategoryKind;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceField;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.field.ImageField;
import ir.briravik.c.field.NumberField;
import ir.briravik.c.field.PlaceField;
import ir.briravik.c.field.TextField;
import ir.briravik.c.field.VideoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRepository {
	private static final String TAG = CategoryRepository.class.getName();

	/**
	 * Column index two is the number of direct children, counted with a correlated subquery on
	 * parent_id.
	 */
	private static final String[] LIST_COLUMNS = new String[]{"id", "data",
			"(SELECT count(*) FROM categories AS cc WHERE cc.parent_id=categories.id)"};

	private static final String[] COLUMNS_WITH_COUNT = new String[]{"id", "data",
			"(SELECT count(*) FROM categories AS cc WHERE cc.parent_id=categories.id)"};

	private static final String[] FIELD_COLUMNS = new String[]{"id", "data"};
	private static CategoryRepository instance = null;
	private final CategoryDatabaseHelper dbHelper;
	private final String allName;
	private final String miscName;
	private final String urgentName;
	/**
	 * The root is built in memory rather than read from a row; findByIds, findById and getIdBySlug
	 * can return it directly.
	 */
	public final Category rootCategory;

	private CategoryRepository(Context context) {
		dbHelper = CategoryDatabaseHelper.getInstance(context);
		// Names for the special entries are read from string resources once, at construction.
		allName = context.getString(R.string.category_special_all_name);
		miscName = context.getString(R.string.category_special_misc_name);
		urgentName = context.getString(R.string.sidemenu_urgent);
		rootCategory = new Category(Category.buildCategoryJson(0, allName, "INVALID", false), new ArrayList<Category>(),
				CategoryKind.ROOT, (byte) 0);
	}

	/**
	 * Maps a category JSON to a row. parent_id defaults to 0 when absent, the JSON ordering key
	 * fills input_ordering, and the whole object is kept in data. A missing id, level, ordering or
	 * slug throws JSONException.
	 */
	public static ContentValues toContentValues(JSONObject json) throws JSONException {
		final ContentValues values = new ContentValues();
		values.put("id", json.getInt("id"));
		values.put("parent_id", json.optInt("parent_id", 0));
		values.put("level", json.getString("level"));
		values.put("input_ordering", json.getInt("ordering"));
		values.put("slug", json.getString("slug"));
		values.put("data", json.toString());
		return values;
	}

	public static String getTableName() {
		return "categories";
	}

	/** @return singleton instance. */
	public static synchronized CategoryRepository getInstance() {
		if (instance == null) {
			instance = new CategoryRepository(BriravikApp.getInstance());
		}
		return instance;
	}

	/**
	 * Requests the category with the given path from the database. Each category is separated by a whitespace.
	 *
	 * @param path
	 *            path of the category, parts are separated by whitespace.
	 * @return the category if it exists or null.
	 */
	public final Category findByPath(String path) {
		// Splits on single spaces and parses each part, so a path like "7 42" becomes ids [7, 42];
		// a non-numeric part throws NumberFormatException.
		final String[] parts = path.split(" ");
		final List<Integer> ids = new ArrayList<Integer>();
		for (String part : parts) {
			ids.add(Integer.parseInt(part));
		}
		return findByIds(ids);
	}

	/**
	 * Creates the category with the given IDs together with its parent categories. This method is a blocking call and
	 * should not be called in any of the GUI threads.
	 *
	 * @param ids
	 *            IDs of the categories from root to the requested category (properly ordered).
	 * @return the last category built, or null.
	 */
	public final Category findByIds(List<Integer> ids) {
		// An empty id list, or a list holding only the id 0, resolves to the in-memory root
		// without a query.
		int count = ids.size();
		Category result = null;
		if (count == 0) {
			result = rootCategory;
		} else if (count == 1 && ids.get(0) == 0) {
			result = rootCategory;
		} else {
			String selection = "";
			// Builds one filter for all ids: [7, 42] gives id in (7, 42), and [42] gives id = 42.
			if (count > 1) {
				selection += "id in (";
				for (int i = 0; i < count - 1; i++) {
					selection += String.valueOf(ids.get(i)) + ", ";
				}
				selection += String.valueOf(ids.get(count - 1)) + ")";
			} else { // count == 1
				selection += "id = " + String.valueOf(ids.get(0));
			}

			// query the database once and do the JSON parsing afterwards.
			final Map<Integer, Pair<String, Integer>> categories = new HashMap<Integer, Pair<String, Integer>>();
			final Cursor results = dbHelper.getReadableDatabase().query(getTableName(), COLUMNS_WITH_COUNT, selection, null, null,
					null, null);
			try {
				results.moveToFirst();
				while (!results.isAfterLast()) {
					categories.put(results.getInt(0), new Pair<String, Integer>(results.getString(1), results.getInt(2)));
					results.moveToNext();
				}
			} finally {
				if (results != null) {
					results.close();
				}
			}

			final List<Category> parents = new ArrayList<Category>();
			// Categories are built in the order of ids, not in query order. Each one is
			// constructed with the parents list as it stands at that point, and the returned
			// result is the last category built.
			for (final Integer id : ids) {
				final Pair<String, Integer> rawData = categories.get(id);
				try {
					result = new Category(new JSONObject(rawData.first), parents, rawData.second);
					parents.add(result);
				} catch (Exception e) {
					// missing or malformed categories are skipped.
				}
			}
		}
		return result;
	}

	public final int getIdBySlug(String slug) {
		final Cursor results = dbHelper.getReadableDatabase().query(getTableName(), new String[]{"id"}, "slug = ? ",
				new String[]{slug}, null, null, null);
		try {
			results.moveToFirst();
			if (!results.isAfterLast()) {
				return results.getInt(0);
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		// An unknown slug falls back to the root category's id rather than failing.
		return rootCategory.getId();
	}

	/**
	 * Finds the list of children categories under a given category.
	 *
	 * @param category
	 *            root category.
	 * @return list of children.
	 */
	public final List<Category> getChildren(Category category, int config) {
		final List<Category> categories = new ArrayList<Category>();
		List<Category> breadcrumb;
		// Children of the root get an empty breadcrumb list; children of any other category share
		// that category's breadcrumbs.
		if (category.isRoot()) {
			breadcrumb = new ArrayList<Category>();
		} else {
			breadcrumb = category.getBreadcrumbs();
		}
		// add the "all" special category first if requested.
		if (config == CategoryConfig.WITH_ALL_ITEM) {
			// The all entry reuses the parent's id and level under the all name and is marked
			// HIDDEN.
			categories.add(new Category(Category.buildCategoryJson(category.getId(), allName, category.getLevel(), false),
					breadcrumb, CategoryKind.HIDDEN, (byte) 0));
		}
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Children are ordered by input_ordering, and a row whose data fails to parse is left out.
		final Cursor results = db.query(getTableName(), config == CategoryConfig.NO_SPECIAL_ITEMS ? LIST_COLUMNS : COLUMNS_WITH_COUNT,
				"parent_id = ? ", new String[]{String.valueOf(category.getId())}, null, null, "input_ordering");
		try {
			results.moveToFirst();
			while (!results.isAfterLast()) {
				try {
					categories.add(new Category(new JSONObject(results.getString(1)), breadcrumb, results.getInt(2)));
				} catch (JSONException e) {
				}
				results.moveToNext();
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}

		// add the special category if it's not root.
		if (config != CategoryConfig.WITH_ALL_ITEM//
				&& config != CategoryConfig.NO_SPECIAL_ITEMS//
				&& !category.isRoot()) {
			// The misc entry is appended only for non-root categories when neither special config
			// is set, and it copies the parent's monetary flag.
			categories.add(new Category(Category.buildCategoryJson(category.getId(), miscName, category.getLevel(), category
					.isMonetary()), breadcrumb, CategoryKind.HIDDEN, (byte) 0));
		}

		return categories;
	}

	public final List<BaseField> getFields(Category category, final FieldScope scope) {
		List<Category> breadcrumbs = category.getBreadcrumbs();
		final int size = breadcrumbs.size();
		final Set<String> corresponding = new HashSet<String>();

		final List<BaseField> fields = new ArrayList<BaseField>();

		// Because && binds first, fields are read when there are breadcrumbs, or for the root in
		// any scope except INPUT; otherwise the list stays empty.
		if (size > 0 || category.isRoot() && scope != FieldScope.INPUT) {
			String selection = null;
			// Rows with category_id 0 are always included, so breadcrumbs 3, 7 and 42 give
			// category_id in (0, 3, 7, 42).
			if (size > 1) {
				selection = "category_id in (0, ";
				for (int i = 0; i < size - 1; i++) {
					selection += breadcrumbs.get(i).getId() + ", ";
				}
				selection += breadcrumbs.get(size - 1).getId() + ")";
			} else if (size > 0) {
				selection = "category_id in (0,  " + breadcrumbs.get(0).getId() + ")";
			} else if (category.isRoot()) {
				selection = "category_id = 0 ";
			}

			switch (scope) {
				case LIST:
					// LIST scope keeps only the rows that FieldValuesMapper stored with
					// list_visible set to 1.
					selection += " AND list_visible = 1";
					break;
				default:
					break;
			}

			// Rows come sorted by level in descending order. When several rows share a
			// corresponding key, the one with the greatest level text is the one kept.
			final Cursor results = dbHelper.getReadableDatabase().query("fields", FIELD_COLUMNS, selection, null, null,
					null, "level DESC");
			results.moveToFirst();
			while (!results.isAfterLast()) {
				try {
					final JSONObject json = new JSONObject(results.getString(1));
					final String field = json.optString("corresponding");
					// only the first field per "corresponding" key is kept.
					if (!corresponding.contains(field)) {
						corresponding.add(field);
						// Rows of any other type are skipped, but they still claim their
						// corresponding key.
						final String type = json.optString("type");
						if (type.equals("text")) {
							fields.add(new TextField(json));
						} else if (type.equals("choice")) {
							fields.add(new ChoiceField(json));
						} else if (type.equals("int")) {
							fields.add(new NumberField(json));
						} else if (type.equals("place")) {
							fields.add(new PlaceField(json));
						} else if (type.equals("image")) {
							fields.add(new ImageField(json));
						} else if (type.equals("video")) {
							fields.add(new VideoField(json));
						}
					}
				} catch (JSONException e) {
				} finally {
					results.moveToNext();
				}
			}
			results.close();
		}
		Collections.sort(fields, new Comparator<BaseField>() {
			@Override
			public int compare(BaseField lhs, BaseField rhs) {
				int result = 0;
				// FILTER scope sorts by filter ordering and every other scope by input ordering,
				// so the final order does not depend on the level sort above.
				switch (scope) {
					case FILTER:
						result = lhs.getFilterOrdering() - rhs.getFilterOrdering();
						break;

					default:
						result = lhs.getInputOrdering() - rhs.getInputOrdering();
						break;
				}
				return result;
			}
		});
		return fields;
	}

	public final Category findById(int categoryId) {
		Category result;
		if (categoryId == rootCategory.getId()) {
			result = rootCategory;
		} else {
			/*
			 * The category must be loaded from root to leaf so that its breadcrumbs are filled. Parents are looked up
			 * iteratively and then converted to a path.
			 */
			String resultId = String.valueOf(categoryId);
			int parentId;
			do {
				// Climbs until a parent id of 0. For 42 under 7 under the root, resultId goes from
				// "42" to "7 42".
				parentId = getParentId(categoryId);
				if (parentId != 0) {
					resultId = parentId + " " + resultId;
					categoryId = parentId;
				}
			} while (parentId != 0);

			result = findByPath(resultId);
		}
		return result;
	}

	/**
	 * Returns 0 both for a top-level category and for an id with no row, so an unknown id ends the
	 * climb at once.
	 */
	private int getParentId(int id) {
		final Cursor results = dbHelper.getReadableDatabase().query(getTableName(), new String[]{"id", "parent_id"}, "id = ? ",
				new String[]{String.valueOf(id)}, null, null, null);
		try {
			results.moveToFirst();
			if (!results.isAfterLast()) {
				return results.getInt(1);
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return 0;
	}
}
