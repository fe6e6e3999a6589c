package ir.briravik.post;

/**
 * Where a category shows. The JSON flags show_in_input and show_in_filter give the first three;
 * HIDDEN marks the special "all" and "misc" entries, which stay out of breadcrumbs, and ROOT the
 * root category.
 */
public final class CategoryKind {

    public static final int INPUT_AND_FILTER = 1;
    public static final int INPUT_ONLY = 2;
    public static final int NOT_IN_INPUT = 3;
    public static final int HIDDEN = 4;
    public static final int ROOT = 5;

    private CategoryKind() {
    }
}
