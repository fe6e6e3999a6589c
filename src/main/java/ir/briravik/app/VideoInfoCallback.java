/*
 * Handles the file-info JSON reply for the player activity: a status_link of processing shows the
 * status message with true and closes the player, and any other status stores file_link as
 * videoUrl and starts playback.
 */
package ir.briravik.app;

import org.json.JSONException;
import org.json.JSONObject;

import ir.briravik.d.callback.JsonCallback;

final class VideoInfoCallback implements JsonCallback {
    final VideoPlayerActivity activity;

    private VideoInfoCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    VideoInfoCallback(VideoPlayerActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void onFailure() {
        activity.showStatusMessage(false);
    activity.finish();
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            if (response.getJSONObject("fileinfo").getString("status_link").equals("processing")) {
                activity.showStatusMessage(true);
                activity.finish();
            } else {
                activity.videoUrl = response.getJSONObject("fileinfo").getString("file_link");
                activity.startPlayback();
            }
        } catch (JSONException e) {
            // A missing fileinfo object or field ends up here and closes the player, the same as a
            // failed request.
            activity.showStatusMessage(false);
        activity.finish();
        }
    }

}
