/*
 * Shows the could-not-trim-video toast over a VideoTrimActivity. It is posted to the UI thread
 * when a trim fails.
 */
package ir.briravik.app;

import af.briravik.R;

import ir.briravik.widget.BriravikToast;

final class TrimErrorRunnable implements Runnable {

	final VideoTrimActivity activity;

	TrimErrorRunnable(VideoTrimActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BriravikToast.show(activity, R.string.could_not_trim_video);
	}

}
