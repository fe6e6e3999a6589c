/*
 * Forwards activity resume and pause events to the Adjust SDK, and leaves every other lifecycle
 * callback empty. It only takes effect once it is registered on the Application.
 */
package ir.briravik.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// This runs for every activity that resumes, so Adjust sees each move to the foreground,
		// not only the first screen's.
		Adjust.onResume();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Adjust.onPause();
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

}
