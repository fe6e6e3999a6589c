/*
 * Reuses the inherited text field input view but turns off single-line mode on its edit box, so
 * long text wraps over several lines.
 */
package ir.briravik.controller.fieldorganizer.text;

import android.content.Context;
import android.view.View;

import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;

public class LongTextFieldOrganizer extends TextFieldOrganizer {

	public LongTextFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}
	
	@Override
	protected View inflateInputView(String draftValue) {
		View view = super.inflateInputView(draftValue);
		getEditText(view).setSingleLine(false);
		return view;
	}

}
