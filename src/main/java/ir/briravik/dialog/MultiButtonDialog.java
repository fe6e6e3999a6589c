/*
 * Extends BaseDialog with up to three buttons, each shown only for a nonzero string id, whose
 * clicks go to the matching abstract onPositive, onNeutral or onNegative. The buttons never
 * dismiss the dialog themselves, so subclasses decide when it closes. The two public text
 * constructors also add a right-aligned, HTML-formatted body as the dialog content.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.briravik.util.HtmlUtils;

public abstract class MultiButtonDialog extends BaseDialog {

	public MultiButtonDialog(Activity context, String title, int positiveButtonResid, int neutralButtonResid, int negativeButtonResid, boolean dismissable) {
		super(context, title, dismissable);

		if (positiveButtonResid != 0) {
			setPositiveButton(positiveButtonResid, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MultiButtonDialog.this.onPositive();
				}
			});
		}

		// BaseDialog has no neutral helper, so button_neutral is set up here with the same
		// upper-cased label and visibility rules.
		if (neutralButtonResid != 0) {
			View.OnClickListener neutralListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MultiButtonDialog.this.onNeutral();
				}
			};
			Button btn = (Button) contentView.findViewById(R.id.button_neutral);
			btn.setText(activity.getString(neutralButtonResid).toUpperCase());
			btn.setOnClickListener(neutralListener);
			btn.setVisibility(View.VISIBLE);
		}

		if (negativeButtonResid != 0) {
			setNegativeButton(negativeButtonResid, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MultiButtonDialog.this.onNegative();
				}
			});
		}
	}

	/**
	 * Resolves the title string; being private, it is reached only through the two text
	 * constructors.
	 */
	private MultiButtonDialog(Activity context, int titleResid, int positiveButtonResid,
			int neutralButtonResid, int negativeButtonResid, boolean dismissable) {
		this(context, context.getString(titleResid), positiveButtonResid, neutralButtonResid,
				 negativeButtonResid, dismissable);
	}

	/**
	 * This variant has no neutral button and passes 0 for it.
	 */
	public MultiButtonDialog(Activity context, int titleResid, String textContent,
			int positiveButtonResid, 
			int negativeButtonResid, boolean dismissable) {
		this(context, titleResid, positiveButtonResid, 0, negativeButtonResid, dismissable);

		TextView tv = new TextView(context);
		tv.setText(HtmlUtils.fromHtmlCompat(textContent));
		tv.setGravity(Gravity.RIGHT);
		// Each line takes 1.3 times its normal height plus 5 extra pixels.
		tv.setLineSpacing(5, 1.3f);
		tv.setTextColor(Color.DKGRAY);
		// The size is in density-independent pixels, so it does not follow the user's font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

		addContent(tv);
	}

	public MultiButtonDialog(Activity context, int titleResid, int textContentResid,
			int positiveButtonResid, int neutralButtonResid, 
			int negativeButtonResid, boolean dismissable) {
		this(context, titleResid, positiveButtonResid, neutralButtonResid, negativeButtonResid, dismissable);

		TextView tv = new TextView(context);
		// Same body styling as the String constructor, but the text comes from a resource.
		tv.setText(HtmlUtils.fromHtmlCompat(context.getString(textContentResid)));
		tv.setGravity(Gravity.RIGHT);
		tv.setLineSpacing(5, 1.3f);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

		addContent(tv);
	}
	
	public abstract void onPositive();
	
	public abstract void onNeutral();
	
	public abstract void onNegative();
	
}
