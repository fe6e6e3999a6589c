/*
 * Wraps an AlertDialog around the shared dialog_default layout: the constructor inflates it, fills
 * or hides the title, and builds the themed dialog. Subclasses then put their views into the
 * dialog_content frame with addContent and reveal the positive or negative button. Callers show
 * and dismiss the dialog through the public dialog field.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.briravik.util.FontUtils;

public abstract class BaseDialog {

	/**
	 * Public so a creator can attach a confirm/cancel listener, as ContactDialog and
	 * ReportPostDialog do for a captcha dialog.
	 */
	public DialogCallback callback;
	public final AlertDialog dialog;
	protected final Activity activity;
	
	/**
	 * Root of the inflated layout; the title, the buttons and the content frame are all looked up
	 * from it.
	 */
	View contentView;
	private String title;

	public BaseDialog(Activity context, String title, boolean dismissable) {
		this.activity = context;

		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_default, null);
		this.title = title;
		TextView tv = (TextView) contentView.findViewById(R.id.title);
		// A null or empty title removes the title view entirely (GONE), so it leaves no blank
		// space.
		if (this.title == null || TextUtils.isEmpty(this.title)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(this.title);
		}

		ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.BriravikTheme_Dialog);
		dialog = new AlertDialog.Builder(wrapper).setCancelable(dismissable).setView(contentView).create();
		// A transparent window background leaves all of the visible background to the inflated
		// layout.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setInverseBackgroundForced(true);
	}

	/**
	 * Defaults to the captcha_title string and makes a dialog that the back key or an outside
	 * touch can't cancel.
	 */
	public BaseDialog(Activity context) {
		this(context, context.getString(R.string.captcha_title), false);
	}

	public BaseDialog(Activity context, String title) {
		this(context, title, true);
	}

	public BaseDialog(Activity context, int titleResId) {
		this(context, context.getString(titleResId));
	}

	// creates a dialog without a title
	public BaseDialog(Activity context, byte noTitle) {
		// The byte argument is never read. The null resolves to the String constructor, so the
		// dialog has no title and is cancelable.
		this(context, null);
	}

	/**
	 * Adds the view at full width and wrapped height; each call re-applies the default font to
	 * everything in the frame, including earlier content.
	 */
	protected final void addContent(View content) {
		FrameLayout contentViewHolder = (FrameLayout) contentView.findViewById(R.id.dialog_content);
		contentViewHolder.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		FontUtils.applyDefaultFont(contentViewHolder);
	}

	/**
	 * A zero resource id leaves the button as the layout has it; otherwise the label is
	 * upper-cased in the default locale and the button made visible.
	 */
	protected final void setPositiveButton(int resid, View.OnClickListener listener) {
		if (resid != 0) {
			Button btn = (Button) contentView.findViewById(R.id.button_positive);
			btn.setText(activity.getString(resid).toUpperCase());
			btn.setOnClickListener(listener);
			btn.setVisibility(View.VISIBLE);
		}
	}

	protected final void setNegativeButton(int resid, View.OnClickListener listener) {
		if (resid != 0) {
			Button btn = (Button) contentView.findViewById(R.id.button_negative);
			btn.setText(activity.getString(resid).toUpperCase());
			btn.setOnClickListener(listener);
			btn.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		dialog.show();
	}

	public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
}
