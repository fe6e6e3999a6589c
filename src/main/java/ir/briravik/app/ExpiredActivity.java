/*
 * Update screen that offers either an in-app APK download or the store page. onCreate reads the
 * target version, expected size and hex hash from the intent and the "briravik.pref" file, and
 * picks the message to show. The update button toggles an ApkDownloader, whose progress, finish
 * and no-network callbacks drive the progress bar and the button text. setDownloading makes its
 * view changes through a Handler created on the main thread.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.download.ApkDownloader;
import ir.briravik.download.DownloadListener;
import ir.briravik.download.DownloadState;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.toolbar.ToolbarStyle;

import java.math.BigInteger;

public class ExpiredActivity extends ToolbarActivity implements View.OnClickListener,
        DownloadListener {

    private int compatVersion;
    private BigInteger apkFileHash;
    private long apkFileSize;
    private boolean downloading = false;
    private ApkDownloader downloader;
    /**
     * Created in onCreate on the main thread, so Runnables posted from download callbacks run
     * there.
     */
    private Handler handler;

    Button briravikUpdateButton;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);

        toolbarHelper.setStyle(ToolbarStyle.PRIMARY);
        toolbarHelper.setTitleRes(R.string.briravik_update);

        handler = new Handler();

        briravikUpdateButton = (Button) findViewById(R.id.briravik_update);
        briravikUpdateButton.setOnClickListener(this);
        findViewById(R.id.bazaar_update).setOnClickListener(this);
        TextView msgField = (TextView) findViewById(R.id.update_msg);
        // UPMI refers to the same view as msgField.
        TextView UPMI = msgField;
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        msgField.setText(R.string.update_msg);
        try {
            SharedPreferences preferences = getSharedPreferences("briravik.pref", MODE_PRIVATE);
            // The version the meta announced when the launching intent gives none.
            compatVersion = getIntent().getIntExtra("update_compat_version", preferences.getInt("new_apk_version", -1));
            boolean mandatory = getIntent().getBooleanExtra("force_update", false);
            boolean chatOnly = getIntent().getBooleanExtra("chat_only", false);
            // The preference is parsed as a base-16 number. An empty or missing hash throws
            // NumberFormatException, and the catch then hides the in-app update button, leaving
            // only the store option.
            apkFileHash = new BigInteger(preferences.getString("new_apk_file_hash", ""), 16);
            // -1 means no size is stored.
            apkFileSize = preferences.getLong("new_apk_file_size", -1);
            if (mandatory)
                UPMI.setText(R.string.expired_msg);
            // chat_only is checked after force_update, so when both are set the chat message is
            // shown.
            if (chatOnly) {
                UPMI.setText(R.string.expired_chat_msg);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            briravikUpdateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.briravik_update:
                // Each tap flips the flag. The first tap creates a new ApkDownloader with this
                // listener and the values read in onCreate. The second tap marks that downloader
                // CANCELLED and restores the button.
                downloading = !downloading;
                if (downloading) {
                    downloader = new ApkDownloader(
                            this, this, compatVersion, apkFileSize, apkFileHash);
                    setDownloading(true);
                } else {
                    downloader.setState(DownloadState.CANCELLED);
                    setDownloading(false);
                }
                break;
            case R.id.bazaar_update:
                startActivity(DeepLinkIntents.storeIntent());
                break;
            default:
                break;
        }
    }

    @Override
    public final void onProgress(final long writtenBytes, final long totalBytes) {
        // The percentage is computed in double before the cast; for example, 512 of 2048 bytes
        // gives 25.
        progressBar.setProgress((int) (100.0 * writtenBytes / totalBytes));
    }

    @Override
    public final void onFinished() {
        // Clearing the flag makes the next tap start a new download instead of cancelling.
        downloading = false;
        setDownloading(false);
    }

    @Override
    public final void onNoNetwork() {
        setDownloading(false);
        // The toast is posted through the main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BriravikToast.show(getApplicationContext(), R.string.network_unavailable);
            }
        });
    }

    /**
     * The parameter shadows the field. Only the button text and progress bar change here. The
     * downloading field is toggled in onClick and cleared when a download ends.
     */
    private void setDownloading(final boolean downloading) {
        if (downloading) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    briravikUpdateButton.setText(R.string.cancel_downloading);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    briravikUpdateButton.setText(R.string.update_briravik);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
