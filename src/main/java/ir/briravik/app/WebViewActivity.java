/*
 * Hosts a WebViewFragment under a titled toolbar. The fragment is built from the page_name extra
 * when it is non-empty, otherwise from the intent's data Uri; with neither, the activity finishes
 * at once.
 */
package ir.briravik.app;

import af.briravik.R;

import android.os.Bundle;
import android.text.TextUtils;

import ir.briravik.app.fragment.WebViewFragment;
import ir.briravik.widget.toolbar.ToolbarStyle;

public class WebViewActivity extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		// toolbarHelper exists only after setContentView above has run.
		toolbarHelper.setStyle(ToolbarStyle.TITLE);
		toolbarHelper.setTitleRes(R.string.briravik_app_name_fa);

		WebViewFragment f = null;
		String page = getIntent().getStringExtra("page_name");
		if (!TextUtils.isEmpty(page)) {
			f = WebViewFragment.newPage(page);
		} else if (getIntent().getData() != null) {
			f = WebViewFragment.newFromUri(getIntent().getData());
		} else {
			finish();
			// Returning here keeps the null fragment out of the transaction below.
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.main, f).commit();
	}
}
