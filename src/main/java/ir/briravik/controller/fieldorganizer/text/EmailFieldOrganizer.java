package ir.briravik.controller.fieldorganizer.text;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;

import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.post.Category;
import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AutoCompleteHistory;
import ir.briravik.c.field.BaseField;
import ir.briravik.util.FontUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailFieldOrganizer extends TextFieldOrganizer {

	boolean warningIgnored = false;
	boolean hideEmail = false;

	public EmailFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}

	/**
	 * Compiles the pattern on every call; the same expression is passed to hasRegexError in
	 * getInputWarning.
	 */
	static public boolean validateEmail(String email){
		Pattern regexPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		Matcher regMatcher   = regexPattern.matcher(email);
		return regMatcher.matches();
	}

	@Override
	protected View inflateInputView(String draftValue) {
		if (TextUtils.isEmpty(draftValue))
			draftValue = "";
		// draft format: "<email>|<hide email flag>"
		String[] data = draftValue.split("\\|");
		// An empty draft splits into a single empty element, so data[0] always exists.
		View view = super.inflateInputView(data[0]);
		final AutoCompleteTextView emailBox = getEditText(view);
		emailBox.setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AutoCompleteHistory.bindAutoComplete("email", view.getContext(), emailBox);
		emailBox.setVisibility(View.VISIBLE);
		// The signed-in session's email is filled in only when the draft has no email.
		if (TextUtils.isEmpty(data[0]) && AuthManager.isAuthenticated()) {
			emailBox.setText(AuthManager.getSession().email);
		}
		view.findViewById(R.id.check).setVisibility(View.VISIBLE);
		view.findViewById(R.id.check).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmail = ! ((CheckedTextView)v).isChecked();
				((CheckedTextView)v).setChecked(!((CheckedTextView)v).isChecked());
			}
		});
		// Restoring the flag through performClick runs the listener above, so hideEmail and the
		// checkbox change together.
		if (data.length > 1 && data[1].equals("true"))
			view.findViewById(R.id.check).performClick();
		FontUtils.applyDefaultFont(view);
		return view;
	}

	@Override
	protected AutoCompleteTextView getEditText(View view) {
		// Hides the inherited edit text on every call and returns auto_input instead, looked up in
		// the current input view when no view is passed.
		super.getEditText(view).setVisibility(View.GONE);
		if (view == null)
			view = getInputView();
		return (AutoCompleteTextView) view.findViewById(R.id.auto_input);
	}

	@Override
	public boolean hasRequiredError(String value) {
		// When the checkbox is checked, an empty value counts as missing even if the parent would
		// allow it.
		boolean provided = ((CheckedTextView)getInputView().findViewById(R.id.check)).isChecked();
		if (provided && value.length() == 0)
			return true;
		return super.hasRequiredError(value);
	}

	@Override
	public boolean getInputWarning() {
		// The value is lowercased here, so any corrected address is lowercase too.
		String value = getInputValue().toLowerCase();
		boolean error = hasRequiredError(value) ||
				hasRegexError(value, "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		// Returns true only when it shows the dialog.
		if (error || warningIgnored)
			return false;
		int atIndex = value.indexOf("@");
		int dotIndex = value.lastIndexOf(".");
		String domain = value.substring(atIndex + 1, dotIndex);
		String tld = value.substring(dotIndex + 1);
		int yahooDist = levenshteinDistance("yahoo", domain);
		int gmailDist = levenshteinDistance("gmail", domain);
		levenshteinDistance("com", tld);
		String newDomain = null;
		String warnDomain = "@" + domain + ".";
		// A domain within edit distance 2 of a known provider, but not equal to it, gets a
		// suggestion. gmail is checked second, so it wins when both match. For example, "gmial" is
		// 2 from "gmail", so the suggestion is gmail in green and the typed domain is marked red.
		if (!domain.equals("yahoo") && yahooDist <= 2) {
			newDomain = "@<font color='#25890D'>yahoo</font>.";
			warnDomain = "@<font color='#ff0000'>" + domain + "</font>.";
		}
		if (!domain.equals("gmail") && gmailDist <= 2) {
			newDomain = "@<font color='#25890D'>gmail</font>.";
			warnDomain = "@<font color='#ff0000'>" + domain + "</font>.";
		}
		String warnTld = tld;
		// A tld other than "com" is flagged when the domain is, or is about to become, gmail or
		// yahoo.
		if ((domain.equals("gmail") && !tld.equals("com")) || 
				(domain.equals("yahoo") && !tld.equals("com")) ||
				(newDomain != null && !tld.equals("com"))) {
			warnTld = "<font color='#ff0000'>" + tld + "</font>";
			tld = "<font color='#25890D'>com</font>";
		} 
		boolean hasWww = value.startsWith("www.");
		if (newDomain != null || !tld.equals(warnTld) || hasWww) {
			if ((newDomain == null && !tld.equals(warnTld)) || (newDomain == null && hasWww)) {
				newDomain = "@" + domain + ".";
			}
			String newEmail = value.substring(0, atIndex) + warnDomain + warnTld;
			String newEmail2 = value.substring(0, atIndex) + newDomain + tld;
			if (hasWww) {
				newEmail2 = newEmail2.substring(4);
				newEmail = "<font color='#ff0000'>www.</font>" + newEmail.substring(4);
			}
			final String cleanEmail = newEmail2;
			final String warning = getContext().getString(R.string.suspicious_email_address_warn, newEmail, newEmail2);
			new MultiButtonDialog((Activity)getContext(),
					R.string.suspicious_email_address, 
					warning, R.string.yes, R.string.no, false) {
				@Override
				public void onPositive() {
					this.dialog.dismiss();
					// The regex strips the font tags, leaving the plain proposed address.
					getEditText().setText(cleanEmail.replaceAll("\\<.*?>",""));
				}

				@Override
				public void onNeutral() {}

				@Override
				public void onNegative() {
					this.dialog.dismiss();
					warningIgnored = true;
				}
			}.show();
			return true;
		}
		return false;
	}

	/**
	 * Computes the edit distance, the number of single-character insertions, deletions and
	 * substitutions, using two rows of length s0.length() + 1 that are swapped after each
	 * character of s1. For example, "yaho" to "yahoo" is 1.
	 */
	private int levenshteinDistance (String s0, String s1) {
		int len0 = s0.length() + 1;
		int len1 = s1.length() + 1;

		// the array of distances                                                       
		int[] cost = new int[len0];
		int[] newcost = new int[len0];

		// initial cost of skipping prefix in String s0                                 
		for (int i = 0; i < len0; i++) cost[i] = i;

		// dynamicaly computing the array of distances                                  

		// transformation cost for each letter in s1                                    
		for (int j = 1; j < len1; j++) {
			// initial cost of skipping prefix in String s1                             
			newcost[0] = j;

			// transformation cost for each letter in s0                                
			for(int i = 1; i < len0; i++) {
				// matching current letters in both strings                             
				int match = (s0.charAt(i - 1) == s1.charAt(j - 1)) ? 0 : 1;
				// computing cost for each transformation
				int cost_replace = cost[i - 1] + match;
				int cost_insert  = cost[i] + 1;
				int cost_delete  = newcost[i - 1] + 1;
				// keep minimum cost   
				newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
			}
			// swap cost/newcost arrays
			int[] swap = cost; cost = newcost; newcost = swap;
		}

		// the distance is the cost for transforming all letters in both strings        
		return cost[len0 - 1];
	}

	@Override
	public void saveDraft() {		
		String val = getInputValue();
		draftStore.save(val + "|" + String.valueOf(hideEmail));
	}

	public boolean getHideEmail() {
		return hideEmail;
	}
}
