package ir.briravik.app;

import af.briravik.R;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.briravik.d.callback.CallbackRunner;
import ir.briravik.widget.BriravikToast;

/**
 * Plays one video. A briravik_af://playVideo?hashorurl=&type= link plays an aparat file id (type A,
 * whose file link is looked up first through VideoInfoCallback) or a plain URL; otherwise the
 * local file in the "media-item-path" extra is played, as VideoTrimActivity needs.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

    VideoView videoView;
    MediaController mediaController;
    String videoPath;
    String videoUrl;
    int bufferPercentage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(new VideoPlayerControls(this, (byte) 0));
        mediaController.setAnchorView(findViewById(R.id.media_controller));

        Uri data = getIntent().getData();
        String hashOrUrl = data != null && data.isHierarchical() ? data.getQueryParameter("hashorurl") : null;
        if (hashOrUrl == null) {
            videoPath = getIntent().getStringExtra("media-item-path");
            startPlayback();
        } else if ("A".equals(data.getQueryParameter("type"))) {
            CallbackRunner.execute("http://aparat.com/etc/api/fileinfo/file_id/" + hashOrUrl, new VideoInfoCallback(this, (byte) 0));
        } else {
            videoUrl = hashOrUrl;
            startPlayback();
        }
    }

    /**
     * May be called from a worker thread (VideoInfoCallback), so the view work is posted to the
     * UI thread. A local path wins over a URL.
     */
    final void startPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoPath != null) {
                    videoView.setVideoPath(videoPath);
                } else {
                    videoView.setVideoURI(Uri.parse(videoUrl));
                }
                videoView.start();
            }
        });
    }

    /**
     * processing: the video is still being processed on the server; otherwise it could not be
     * loaded.
     */
    final void showStatusMessage(final boolean processing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BriravikToast.show(VideoPlayerActivity.this, processing ? R.string.video_is_processing : R.string.video_load_failed);
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnBufferingUpdateListener(this);
        mediaController.setEnabled(true);
        mediaController.show();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    protected void onDestroy() {
        mediaController.hide();
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mediaController.show();
        return super.onTouchEvent(event);
    }
}
