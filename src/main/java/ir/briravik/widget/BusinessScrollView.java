/*
 * Adds no behavior to ScrollView; with only a context constructor, it is built in code.
 */
package ir.briravik.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The ScrollView type BusinessScrollListener names.
 */
public class BusinessScrollView extends ScrollView {

    public BusinessScrollView(Context context) {
        super(context);
    }
}
