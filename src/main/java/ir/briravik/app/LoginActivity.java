/*
 * Routes a login deep link. A signed-in user is sent on to the screen named by the link's
 * next-action query parameter, and this activity then closes. Anyone else gets a verify or
 * register fragment in R.id.main, chosen from a phone number and timestamp kept in shared
 * preferences. The link's "ref" parameter is passed to both fragments.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AutoCompleteHistory;
import ir.briravik.app.fragment.RegisterFragment;
import ir.briravik.app.fragment.VerifyUserFragment;
import ir.briravik.business.app.BusinessCreateActivity;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.widget.toolbar.ToolbarStyle;

public class LoginActivity extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
		toolbarHelper.setTitleRes(R.string.login_to_briravik);

		// When the user is already signed in, this branch always ends in finish(), whether or not
		// a known action was found.
		if (AuthManager.isAuthenticated()) {
			Intent intent = getIntent();
			if (intent != null) {
				Uri data = intent.getData();
				if (data != null
						&& data.getQueryParameter("briravik.intent.EXTRA_NEXT_ACTION") != null) {
					// A non-numeric action value is swallowed here, and a number that matches no
					// case does nothing, so in both cases the activity simply finishes.
					try {
					switch (Integer.parseInt(data
							.getQueryParameter("briravik.intent.EXTRA_NEXT_ACTION"))) {
					case 9005:
						Intent contactIntent = new Intent(this,
								ConversationListActivity.class);
						contactIntent.putExtra("briravik.intent.EXTRA_NEXT_ACTION",
								9005);
						startActivity(contactIntent);
						break;
					case 9006:
						Intent openChatIntent = new Intent(this,
								MessageActivity.class);
						// The incoming extras are copied into a new Bundle, so the chat screen
						// gets them together with the action code.
						Bundle args = intent.getExtras() != null
								? new Bundle(intent.getExtras()) : new Bundle();
						args.putInt("briravik.intent.EXTRA_NEXT_ACTION",
								9006);
						openChatIntent.putExtras(args);
						startActivity(openChatIntent);
						break;
					case 9007:
						startActivity(new Intent(this, BusinessCreateActivity.class));
					}
					} catch (NumberFormatException e) {
					}
				}
			}
			finish();
		} else {
			// Stays empty without a data URI, and becomes null when the URI has no ref parameter.
			String referredBy = "";
			if (getIntent() != null && getIntent().getData() != null)
				referredBy = getIntent().getData().getQueryParameter("ref");

			SharedPreferences pref = BriravikApp.getInstance()
					.getSharedPreferences("briravik.pref",
							Context.MODE_PRIVATE);
			String phone = pref
					.getString("purgph", "");
			long lastLoginRequestTime = pref.getLong(
					"puglrt", 0);
			// A recent login request sends the user straight to verification
			if (!TextUtils.isEmpty(phone)
					&& System.currentTimeMillis() - lastLoginRequestTime < 120000) {
				AutoCompleteHistory.addRecent("phone",phone);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main, VerifyUserFragment.newInstance(phone, referredBy))
						.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main, RegisterFragment.newInstance("", referredBy))
						.commit();
			}
		}
	}
}
