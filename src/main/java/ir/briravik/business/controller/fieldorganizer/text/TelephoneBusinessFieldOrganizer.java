/*
 * Text field organizer whose input rows use the phone dial pad; its checks and values come from
 * the text organizer.
 */
package ir.briravik.business.controller.fieldorganizer.text;

import android.content.Context;
import android.text.InputType;

import ir.briravik.business.field.BusinessField;

/**
 * Text input for phone numbers.
 */
public class TelephoneBusinessFieldOrganizer extends TextBusinessFieldOrganizer {

    public TelephoneBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
        // This replaces the inherited text class rather than adding to it.
        inputType = InputType.TYPE_CLASS_PHONE;
    }
}
