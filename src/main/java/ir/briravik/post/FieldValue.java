/*
 * Pairs a field definition with its raw string value; Post.loadFields creates these and
 * updatePriceSummary reads them.
 */
package ir.briravik.post;

import ir.briravik.c.field.BaseField;

public final class FieldValue {
    public final BaseField field;
    public final String value;

    public FieldValue(BaseField field, String value) {
        this.field = field;
        this.value = value;
    }
}
