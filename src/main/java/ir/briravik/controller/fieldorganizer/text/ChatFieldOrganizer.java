/*
 * Turns the inherited text field into a single checkbox whose state, kept in chatEnabled, says
 * whether chat is enabled for the post. The checkbox toggles only while the chat preference
 * "chat_registration" is true, which is its default; otherwise a toast is shown. Drafts are saved
 * as the string "true" or "false". The edit view shows the saved state with the checkbox disabled.
 */
package ir.briravik.controller.fieldorganizer.text;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;

import ir.briravik.chat.ChatPreferences;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.util.FontUtils;
import ir.briravik.widget.BriravikToast;

public class ChatFieldOrganizer extends TextFieldOrganizer implements ActivityAware{
	boolean chatEnabled;
	private Activity activity;
	private CheckedTextView chatCheck;
	public ChatFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}
	
	
	@Override
	protected View inflateInputView(String draftValue) {
		// The draft is not passed to the parent because the text box is hidden; the draft only
		// drives the checkbox below.
		View view = super.inflateInputView("");
		getEditText(view).setVisibility(View.GONE);
		chatCheck = (CheckedTextView)view.findViewById(R.id.check);
		chatCheck.setVisibility(View.VISIBLE);
		chatCheck.setText(R.string.enable_chat_for_post);
		chatCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChatPreferences.getBoolean(getContext(), "chat_registration", true)) 
				{
					// chatEnabled is taken from the state before the toggle, so it ends up equal
					// to the new checked state.
					chatEnabled = ! ((CheckedTextView)v).isChecked();
					((CheckedTextView)v).setChecked(!((CheckedTextView)v).isChecked());
				}else
					BriravikToast.showLong(getContext(), R.string.chat_disabled);
			}
		});
		chatEnabled = false;
		CheckedTextView chk = (CheckedTextView)view.findViewById(R.id.check);
		chk.setChecked(false);
		// A draft of "true" restores the checked state only while chat registration is still
		// allowed.
		if (draftValue != null && draftValue.equals("true") && ChatPreferences.getBoolean(getContext(), "chat_registration", true))
		{
			((CheckedTextView)view.findViewById(R.id.check)).setChecked(true);
			chatEnabled = true;
		}
		FontUtils.applyDefaultFont(view);
		return view;
	}
	
	@Override
	protected View inflateEditView(String draftValue)
	{
		View view = super.inflateEditView(draftValue);
		chatCheck = (CheckedTextView)view.findViewById(R.id.check);
		// The box is checked when the draft is "true" or when there is no draft at all.
		if (draftValue != null && "true".equals(draftValue) || draftValue == null)
		{
			((CheckedTextView)view.findViewById(R.id.check)).setChecked(true);
			chatEnabled = true;
		}
		chatCheck.setEnabled(false);
		return view;
	}
	
	
	@Override
	public void saveDraft() {
		draftStore.save(String.valueOf(chatEnabled));
	}


	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for this request code toggles the checkbox through its click
		// listener, so the preference check still applies. chatCheck must already be set by one of
		// the inflate methods.
		if (requestCode == 46333 && resultCode == Activity.RESULT_OK){
			chatCheck.performClick();
		}
	}
	
	public boolean isChatEnabled() {
		return chatEnabled;
	}
	
}
