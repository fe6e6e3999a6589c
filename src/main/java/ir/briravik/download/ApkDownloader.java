/*
 * Starts a background download of a versioned APK and opens the package installer once the
 * download is done. The constructor fills the static file name and URL, then starts a
 * DownloadThread, which reads those statics, updates the progress fields and reports through
 * setState; openConnection is the HTTP helper that thread uses. setState is a one-way state
 * machine: once CANCELLED, FAILED or COMPLETED is set, later calls are ignored, so the listener's
 * onFinished fires at most once.
 */
package ir.briravik.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import ir.briravik.app.BriravikApp;
import ir.briravik.util.FileUris;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * a class which downloads and installs an apk file!
 */
@Deprecated
@SuppressLint("WorldReadableFiles")
public class ApkDownloader {
    /**
     * Root for external copies; DownloadThread saves the APK in its apk subfolder.
     */
    public File downloadDir = new File(new File(Environment.getExternalStorageDirectory(), "briravik"), "briravik");
    /**
     * Static, so each new instance overwrites the name and URL that a running DownloadThread
     * reads.
     */
    protected static String fileName = null;
    protected static String url = null;
    final DownloadListener listener;
    int state;
    Activity activity;
    long totalBytes, downloadedBytes;
    File apkFile;
    BigInteger expectedHash;
    PowerManager.WakeLock wakeLock = null;
    WifiManager.WifiLock wifiLock = null;

    /**
     * The statics must be set before the thread starts, because run reads them at once; for
     * example, version 57 gives Briravik-57.apk under the apps/ path of the base web URL.
     */
    public ApkDownloader(Activity activity, DownloadListener listener, int version, long totalBytes, BigInteger expectedHash) {
        super();
        this.activity = activity;
        ApkDownloader.fileName = String.format(Locale.US, "Briravik-%d.apk", version);
        this.listener = listener;
        ApkDownloader.url = String.format(Locale.US, "%sapps/Briravik-%d.apk", MetaUpdater.getBaseWebUrl(), version);
        this.totalBytes = totalBytes;
        this.expectedHash = expectedHash;

        (new DownloadThread(this, listener)).start();
    }

    /**
     * Resolves the host itself and tries up to three of its addresses in order, connecting to each
     * IP while sending the original Host header. A positive position adds a Range header so the
     * server can resume, and only 200 or 206 is accepted.
     */
    static HttpURLConnection openConnection(String urlString, long position) throws MalformedURLException, UnknownHostException {
        URL url = new URL(urlString);
        String host = url.getHost();
        InetAddress[] addresses = InetAddress.getAllByName(host);
        int numTries = 3;

        for (int i = 0; i < numTries && i < addresses.length; i++) {
            // The last try gets a 30 s connect timeout instead of 10 s; with two addresses, the
            // second one is the last.
            boolean lastTry = (i == 2 || i == (addresses.length - 1));

            String ipAddress = addresses[i].getHostAddress();
            URL newURL = new URL(url.getProtocol(), ipAddress, url.getPort(), url.getFile());

            try {
                HttpURLConnection conn = (HttpURLConnection) newURL.openConnection();
                if (lastTry) {
                    conn.setConnectTimeout(30000);
                } else {
                    conn.setConnectTimeout(10000);
                }
                conn.setReadTimeout(30000);
                conn.addRequestProperty("Host", host);

                if (position > 0) {
                    conn.addRequestProperty("Range", "bytes=" + position + "-");
                }

                int status = conn.getResponseCode();
                if (status == 206 || status == 200) {
                    return conn;
                }

                conn.disconnect();
                // A non-success code is thrown here so the catch below logs it and moves on to the
                // next address.
                throw new IOException(("Response code: " + status));
            } catch (IOException ex) {
                Log.w(ApkDownloader.class.getSimpleName(), "Download apk file faild: (try=" + (i + 1) + ", url='" + newURL + "')", ex);
            }
        }

        // Reached when every tried address failed; callers treat it as a plain failure.
        throw new MalformedURLException();
    }

    public final void setState(int newState) {
        if (state == DownloadState.CANCELLED || state == DownloadState.FAILED || state == DownloadState.COMPLETED) {
            // current state is a terminal state. nothing else must be done!
            return;
        }

        state = newState;

        // cleanup
        if (state == DownloadState.CANCELLED && apkFile != null && apkFile.exists() && apkFile.canWrite()) {
            apkFile.delete();
        }

        if (state == DownloadState.FAILED || state == DownloadState.CANCELLED || state == DownloadState.COMPLETED) {
            // download finished
            listener.onFinished();
            if (state == DownloadState.COMPLETED) {
                // try to install
                File fromWhere = apkFile;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileUris.getUriForFile(activity, fromWhere), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (activity != null) {
                    // Request code 121 lets the activity recognise the installer's result.
                    activity.startActivityForResult(intent, 121);
                } else {
                    // no activity: start from the application context
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BriravikApp.getInstance().startActivity(intent);
                }
            }
        }
    }
}
