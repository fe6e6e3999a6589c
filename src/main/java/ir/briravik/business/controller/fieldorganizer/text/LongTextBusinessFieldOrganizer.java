/*
 * Text field organizer whose input rows wrap over several lines; its checks and values come from
 * the text organizer.
 */
package ir.briravik.business.controller.fieldorganizer.text;

import android.content.Context;
import android.text.InputType;

import ir.briravik.business.field.BusinessField;

/**
 * Text input that wraps over several lines.
 */
public class LongTextBusinessFieldOrganizer extends TextBusinessFieldOrganizer {

    public LongTextBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
        // Flags only modify a class, so the text class is kept alongside the multi-line flag.
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }
}
