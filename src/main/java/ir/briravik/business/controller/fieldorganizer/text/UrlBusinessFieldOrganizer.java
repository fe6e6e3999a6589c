/*
 * Text field organizer whose input rows use a web-address keyboard; its checks and values come
 * from the text organizer.
 */
package ir.briravik.business.controller.fieldorganizer.text;

import android.content.Context;
import android.text.InputType;

import ir.briravik.business.field.BusinessField;

/**
 * Text input for web addresses.
 */
public class UrlBusinessFieldOrganizer extends TextBusinessFieldOrganizer {

    public UrlBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
        // Rows are inflated on the first getInputView, after this assignment.
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
    }
}
