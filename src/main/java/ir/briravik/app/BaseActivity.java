/*
 * Base for activities that register network callbacks and receive results from dialog fragments
 * through OnResultListener. Every callback passed to addCallback is handed to ApiClient.cancelAll
 * whenever the activity pauses. Results for request codes 1020 and 1021 behave in two ways: on
 * success they restart the app into MainActivity, and when cancelled with no stored city they
 * close the activity.
 */
package ir.briravik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import ir.briravik.category.PlaceDataSource;
import ir.briravik.network.ApiClient;
import ir.briravik.util.DeviceInfo;

public abstract class BaseActivity extends FragmentActivity implements OnResultListener {

	/**
	 * Nothing here clears this list, so callbacks added earlier are passed to cancelAll again on
	 * every later pause.
	 */
	private ArrayList<Object> pendingCallbacks = new ArrayList<Object>();

	@Override
	protected void onPause() {
		super.onPause();
		ApiClient.getInstance().cancelAll(pendingCallbacks);
	}

	protected final void addCallback(Object callback) {
		pendingCallbacks.add(callback);
	}

	@Override
	public void deliverResult(int requestCode, int resultCode, Intent data) {
		// Fragment-delivered results go through the same handling as real activity results.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1020:
			case 1021:
				if (resultCode == RESULT_OK) {
					// Restart app
					BriravikApp briravikApp = BriravikApp.getInstance();
					// commit() writes synchronously, so the apprstd flag is on disk before the
					// process exits below.
					briravikApp.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putBoolean(
							"apprstd", true).commit();
					Intent i = new Intent(briravikApp, MainActivity.class);
					if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					briravikApp.startActivity(i);
					// Ends the current process right after the new task is started, so
					// MainActivity comes up in a fresh process.
					System.exit(2);
				} else if (PlaceDataSource.getInstance().getStoredCity() == null) {
					// A result that is not RESULT_OK, with no city stored, closes this activity.
					finish();
				}
				break;
			default:
				break;
		}
	}
}
