package ir.briravik.controller.fieldorganizer.text;

import af.briravik.R;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import ir.briravik.c.field.BaseField;
import ir.briravik.post.Category;
import ir.briravik.util.HtmlUtils;

public class UrlFieldOrganizer extends TextFieldOrganizer
{
	public UrlFieldOrganizer(Context context, BaseField field, Category category)
	{
		super(context, field, category);
	}

	/**
	 * Sets the flag that the enable toggle's click handler reads, then builds the view.
	 */
	public View getEditView(String previousValue, boolean blockedByPayment)
	{
		this.blockedByPayment = blockedByPayment;
		return super.getEditView(previousValue);
	}

	@Override
	public View getDisplayValueView(String displayValue)
	{
		TextView displayView = (TextView) super.getDisplayValueView(displayValue);
		// The value is URI-encoded for the page_name parameter and HTML-escaped in the attribute
		// and in the link text. For example, "a b&c" becomes page_name=a%20b%26c with the text "a
		// b&amp;c".
		displayView.setText(HtmlUtils.fromHtmlCompat("<a href=\"briravik_af://webview?page_name=" + TextUtils.htmlEncode(Uri.encode(displayValue)) + "\">" + TextUtils.htmlEncode(displayValue) + "</a>"));
		displayView.setMovementMethod(LinkMovementMethod.getInstance());
		displayView.setLinkTextColor(getContext().getResources().getColor(R.color.red_high));
		return displayView;
	}
}
