package ir.briravik.app;

import android.content.Intent;

/**
 * An interface to receive activityresult events
 * 
 */
public interface OnResultListener {
	/**
	 * Takes the same arguments as Activity.onActivityResult; data may be null, as for
	 * RESULT_CANCELED.
	 */
	void deliverResult(int requestCode, int resultCode, Intent data);
}
