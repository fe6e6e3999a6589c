/*
 * Adds a seconds-based range bar and a cut button to the video player once the video is prepared,
 * with limits of 5 and 15 seconds taken from minDuration and maxDuration. Cutting runs on a worker
 * thread. The selected seconds become milliseconds, the video is trimmed into a cache file, and
 * that file's bytes are written to the output Uri. On success the activity finishes with
 * RESULT_OK; on any exception it shows the error toast and stays open. The range listeners adjust
 * the opposite thumb and seek the video to the start they set.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.OutputStream;

import ir.briravik.controller.fieldorganizer.video.VideoTrimmer;
import ir.briravik.file.FileUtils;
import ir.briravik.util.DeviceInfo;
import ir.briravik.widget.range.DurationRangeSeekBar;
import ir.briravik.widget.range.OnRangeSeekBarChangeListener;
import ir.briravik.widget.range.RangeSeekBar;

public class VideoTrimActivity extends VideoPlayerActivity implements View.OnClickListener, OnRangeSeekBarChangeListener {

    File outputFile;
    Uri outputUri;
    ProgressDialog progressDialog;
    DurationRangeSeekBar rangeSeekBar;

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        // The caller must pass an "output" Uri extra; without it outputUri is null and the cut
        // fails.
        outputUri = getIntent().getParcelableExtra("output");
        // The output is the picker's content uri (FileProvider), not a path: trim into the cache,
        // then write it there.
        outputFile = new File(getCacheDir(), "trimmed.mp4");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait_trim_video));

        LinearLayout videoTrimLayout = new LinearLayout(this);
        // A generated id lets the media controller be placed ABOVE this bar once it is added to
        // the root layout.
        videoTrimLayout.setId(View.generateViewId());
        videoTrimLayout.setBackgroundColor(getResources().getColor(R.color.post_list_bg));
        videoTrimLayout.setOrientation(LinearLayout.HORIZONTAL);
        videoTrimLayout.setPadding(0, DeviceInfo.dpToPx(8.0F), DeviceInfo.dpToPx(8.0F), 0);
        // The bar works in whole seconds. The duration in milliseconds is divided by 1000 with
        // integer division, so 42,700 ms gives 42.
        rangeSeekBar = new DurationRangeSeekBar(this, videoView.getDuration() / 1000);
        rangeSeekBar.setSelectedMinValue(0);
        // The initial selection runs from 0 to maxDuration, which is 15 seconds.
        rangeSeekBar.setSelectedMaxValue(maxDuration);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        videoTrimLayout.addView(rangeSeekBar, lp);

        Button cutButton = new Button(this);
        cutButton.setOnClickListener(this);
        cutButton.setText(R.string.cut_video);
        cutButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_content_content_cut, 0);
        cutButton.setGravity(Gravity.CENTER);
        videoTrimLayout.addView(cutButton);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout) findViewById(R.id.root)).addView(videoTrimLayout, params);
        ((RelativeLayout.LayoutParams) findViewById(R.id.media_controller).getLayoutParams()).addRule(RelativeLayout.ABOVE, videoTrimLayout.getId());
    }

    @Override
    public void onClick(View v) {
        // Shown before the worker thread starts, so the dialog stays visible for the whole trim.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                trimVideo();
            }
        }).start();
    }

    // Runs on a worker thread; trims the selected range (in ms) into the output file
    private void trimVideo() {
        try {
            // Seconds are multiplied by 1000, so a 3 to 18 second selection trims 3000 to 18000
            // ms.
            VideoTrimmer.trimVideo(new File(videoPath), outputFile,
                    rangeSeekBar.getSelectedMinValue() * 1000,
                    rangeSeekBar.getSelectedMaxValue() * 1000);
            // The trimmed file's bytes are written in a single write call. The finally block
            // closes the stream even if that write throws.
            OutputStream output = getContentResolver().openOutputStream(outputUri);
            try {
                output.write(FileUtils.readBytes(outputFile));
            } finally {
                output.close();
            }
            // The result is set and the activity finished on the UI thread after the bytes are
            // written.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            runOnUiThread(new TrimErrorRunnable(this));
        }
    }

    @Override
    public void onValuesChanging() {

    }

    /**
     * Selection limits in seconds, shared by both range listeners.
     */
    private static Integer maxDuration = 15;
    private static Integer minDuration = 5;

    @Override
    public void onMaxValueChanged(RangeSeekBar bar, Number value) {
        // Here secMinValue holds the new max, raised to 5 if lower. For example, with min 0 and
        // max dragged to 20, secMaxValue becomes 20-15=5 and 20-0 exceeds 15, so the min moves to
        // 5 and the video seeks to 5000 ms. With min 10 and max dragged to 12, secMaxValue stays 0
        // and 12-10 is under 5, so the min moves to 0.
        Integer secMinValue = (Integer) value;
        if (secMinValue < minDuration) {
            secMinValue = minDuration;
            bar.setSelectedMaxValue(secMinValue);
        }
        int secMaxValue = 0;
        if (secMinValue - maxDuration > 0 ||
                (secMinValue - maxDuration > 0 && secMinValue - (Integer) bar.getSelectedMinValue() < minDuration)) {
            secMaxValue = secMinValue - maxDuration;
        }
        if (secMinValue - (Integer) bar.getSelectedMinValue() > maxDuration
                || secMinValue - (Integer) bar.getSelectedMinValue() < minDuration) {
            bar.setSelectedMinValue(secMaxValue);
            videoView.seekTo(secMaxValue * 1000);
        }
    }

    @Override
    public void onMinValueChanged(RangeSeekBar bar, Number value) {
        Integer secMaxValue = (Integer) value;
        // Here secMaxValue holds the new min, capped at the duration minus 5 seconds. For example,
        // with a 60 s video, max 15 and min dragged to 20, 15-20 is under 5, so the max becomes
        // 20+15=35. With max 30 and min 20 the gap of 10 is within limits and the max is left
        // alone.
        if (secMaxValue > (videoView.getDuration() / 1000 - minDuration)) {
            secMaxValue = videoView.getDuration() / 1000 - minDuration;
            bar.setSelectedMinValue(secMaxValue);
        }
        // This value is used only when the check below replaces it with start plus maxDuration.
        // Both following ifs test the same condition.
        int secMinValue = videoView.getDuration() / 1000;
        if ((Integer) bar.getSelectedMaxValue() - secMaxValue > maxDuration
                || (Integer) bar.getSelectedMaxValue() - secMaxValue < minDuration) {
            secMinValue = secMaxValue + maxDuration;
        }
        if ((Integer) bar.getSelectedMaxValue() - secMaxValue > maxDuration
                || (Integer) bar.getSelectedMaxValue() - secMaxValue < minDuration) {
            bar.setSelectedMaxValue(secMinValue);
        }
        // Always seeks to the new, possibly capped start, whether or not the max moved.
        videoView.seekTo(secMaxValue * 1000);
    }
}
