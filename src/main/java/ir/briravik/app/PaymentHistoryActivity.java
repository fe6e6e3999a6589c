/*
 * Shows a post's charge history. The intent's "post-json" extra is parsed, together with its
 * "token", into a FullPost, and that post's plans feed a ChargeHistoryAdapter on the list view.
 */
package ir.briravik.app;

import af.briravik.R;

import android.os.Bundle;
import android.widget.ListView;

import ir.briravik.controller.adapter.ChargeHistoryAdapter;
import ir.briravik.post.FullPost;
import ir.briravik.widget.toolbar.ToolbarStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_history);
		toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
		toolbarHelper.setTitleRes(R.string.title_activity_charge_history);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String token = extras.getString("token");
			String postJSON = extras.getString("post-json");
			FullPost post = null;
			// Malformed JSON is swallowed, leaving post null, so the list gets no adapter.
			try {
				JSONObject json = new JSONObject(postJSON);
				post = new FullPost(this, token, json);
			} catch (JSONException e) {
			}
			if (post != null) {
				ListView lv = (ListView) findViewById(R.id.charge_list);
				lv.setAdapter(new ChargeHistoryAdapter(this, post.plans));
			}
		}
	}
}
