package ir.briravik.business.controller.fieldorganizer.choice;

import android.content.Context;

import ir.briravik.business.field.BusinessField;

/**
 * A card form has no filters, so a multi-combo field is entered with the same single combo box as
 * {@link ComboBusinessFieldOrganizer}.
 */
public class MultiComboBusinessFieldOrganizer extends ComboBusinessFieldOrganizer {

    public MultiComboBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
    }
}
