/*
 * Supplies one fixed key, tied to no field, for the category draft.
 */
package ir.briravik.c.field;

public final class CategoryDraftKey implements Keyed {

	@Override
	public final String getKey() {
		return "briravik_category_draft_key";
	}

}
