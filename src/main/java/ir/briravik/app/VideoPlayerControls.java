/*
 * Lets a MediaController drive the activity's VideoView. Position, duration, playing state, pause,
 * seek and start go straight to activity.videoView, and the buffer level is read from the
 * activity's bufferPercentage field. canPause and both seek checks return false, so
 * MediaController disables those controls.
 */
package ir.briravik.app;

import android.widget.MediaController;

final class VideoPlayerControls implements MediaController.MediaPlayerControl {
    final VideoPlayerActivity activity;

    private VideoPlayerControls(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    VideoPlayerControls(VideoPlayerActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final boolean canPause() {
        return false;
    }

    @Override
    public final boolean canSeekBackward() {
        return false;
    }

    @Override
    public final boolean canSeekForward() {
        return false;
    }

    @Override
    public final int getAudioSessionId() {
        // Returns 0 rather than asking the VideoView for a session id.
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        // Shows whatever value the activity last stored in this field.
        return activity.bufferPercentage;
    }

    @Override
    public final int getCurrentPosition() {
       return activity.videoView.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        return activity.videoView.getDuration();
    }

    @Override
    public final boolean isPlaying() {
        return activity.videoView.isPlaying();
    }

    @Override
    public final void pause() {
    activity.videoView.pause();
    }

    @Override
    public final void seekTo(int pos) {
    	activity.videoView.seekTo(pos);
    }

    @Override
    public final void start() {
    	activity.videoView.start();
    }

}
