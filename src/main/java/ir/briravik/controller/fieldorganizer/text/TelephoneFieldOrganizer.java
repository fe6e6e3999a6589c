/*
 * Phone field that swaps the parent's text box for an auto-complete box fed by phone history,
 * pre-filled with the signed-in user's phone. It also tracks a hide-phone flag. saveDraft and
 * inflateInputView carry that flag through the draft text together with the number.
 */
package ir.briravik.controller.fieldorganizer.text;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;

import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AutoCompleteHistory;
import ir.briravik.c.field.BaseField;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.post.Category;

public class TelephoneFieldOrganizer extends TextFieldOrganizer implements ActivityAware
{
	private CheckedTextView hidePhoneCheck;
	boolean hidePhone;
	private Activity activity;

	public TelephoneFieldOrganizer(Context context, BaseField field, Category category)
	{
		super(context, field, category);
	}

	/**
	 * Needs a leading 0 followed by 5 to 25 digits or hyphens; for example 021-5555 passes, while
	 * 21-5555 and 0123 fail.
	 */
	public static boolean validatePhoneNumber(String phoneNo)
	{
		if (phoneNo != null && phoneNo.matches("^0[0-9-]{5,25}$"))
			return true;
		return false;
	}

	@Override
	protected View inflateInputView(String value)
	{
		// Null or empty input becomes an empty string, so split always yields at least one element
		// and values[0] is safe.
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		// Draft value is "<phone>|<hide phone flag>"
		String[] values = value.split("\\|");
		View inputView = super.inflateInputView(values[0]);
		AutoCompleteTextView inputEditText = getEditText(inputView);
		inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		AutoCompleteHistory.bindAutoComplete("phone", inputView.getContext(), inputEditText);
		inputEditText.setVisibility(View.VISIBLE);
		// The account phone is filled in only when no phone was saved and a user is signed in.
		if (TextUtils.isEmpty(values[0]) && AuthManager.isAuthenticated())
			inputEditText.setText(AuthManager.getFormattedPhone());

		hidePhoneCheck = (CheckedTextView) inputView.findViewById(R.id.check);
		// The check box is hidden, but its click handler still keeps hidePhone in step when
		// clicked in code.
		hidePhoneCheck.setVisibility(View.GONE);
		hidePhoneCheck.setText(R.string.hide_my_phone);
		hidePhoneCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is set to the opposite of the current state before the toggle, so flag
				// and check always agree.
				hidePhone = !((CheckedTextView) v).isChecked();
				((CheckedTextView) v).setChecked(!((CheckedTextView) v).isChecked());
			}
		});
		// The flag is restored by simulating a click, which sets both the check and hidePhone.
		if (values.length > 1 && values[1].equals("true"))
			inputView.findViewById(R.id.check).performClick();
		return inputView;
	}

	@Override
	protected AutoCompleteTextView getEditText(View inputView)
	{
		// The parent's edit text is hidden and the auto_input view is returned, so callers of
		// getEditText always get the auto-complete box.
		android.widget.EditText phoneText = super.getEditText(inputView);
		phoneText.setVisibility(View.GONE);
		if (inputView == null)
			inputView = getInputView();
		phoneText = (AutoCompleteTextView) inputView.findViewById(R.id.auto_input);
		return (AutoCompleteTextView) phoneText;
	}

	@Override
	public boolean hasRequiredError(String mValue)
	{
		CheckedTextView disablePhoneCheck = (CheckedTextView) getInputView().findViewById(R.id.check);
		// A checked box with an empty number counts as missing; otherwise the parent's required
		// check decides.
		return (disablePhoneCheck.isChecked() && (mValue.length() == 0)) || super.hasRequiredError(mValue);
	}

	@Override
	public void saveDraft()
	{
		// The flag is appended after a pipe so inflateInputView can split it back out.
		draftStore.save(getInputValue() + "|" + String.valueOf(hidePhone));
	}

	@Override
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public boolean getHidePhone()
	{
		return hidePhone;
	}

}
