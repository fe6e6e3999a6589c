/*
 * Fetches the APK on its own thread, preferring an already valid local copy over the network. It
 * checks the private files directory first and then, when external storage is mounted, the
 * external apk folder, accepting a file only when its size equals totalBytes and its digest equals
 * expectedHash. Otherwise it holds wake and Wi-Fi locks, resumes a partial external file through
 * an HTTP Range request, and streams into the chosen file while ProgressPollThread reports
 * progress. It verifies size and hash before setting COMPLETED, and the finally block releases the
 * streams, connection and locks on every exit.
 */
package ir.briravik.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import ir.briravik.app.BriravikApp;
import ir.briravik.network.ApiClient;
import ir.briravik.util.Sha1Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

final class DownloadThread extends Thread {
    final ApkDownloader apkDownloader;
    final DownloadListener listener;

    DownloadThread(ApkDownloader apkDownloader, DownloadListener listener) {
        this.apkDownloader = apkDownloader;
        this.listener = listener;
    }

    @Override
    @SuppressLint("Wakelock")
    public final void run() {
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // One 8 KB buffer serves both for hashing and for copying the response.
            byte[] buf = new byte[8192];

            {//check internal storage
                apkDownloader.apkFile = new File(BriravikApp.getInstance().getFilesDir(), ApkDownloader.fileName);
                if (apkDownloader.apkFile.exists() && apkDownloader.apkFile.canRead()) {
                    // Only a file of the right length is hashed; its digest is read as a positive
                    // BigInteger so it compares with expectedHash even when the first byte has its
                    // high bit set.
                    if (apkDownloader.apkFile.length() == apkDownloader.totalBytes) {
                        byte[] hashedBytes = Sha1Utils.digestFile(apkDownloader.apkFile, buf);
                        BigInteger bi = new BigInteger(1, hashedBytes);

                        if (bi.equals(apkDownloader.expectedHash)) {
                            apkDownloader.downloadedBytes = apkDownloader.totalBytes;
                            apkDownloader.setState(DownloadState.COMPLETED);
                            return;
                        } else {
                            // A full-length file with the wrong digest is removed so it is not
                            // resumed or reused.
                            apkDownloader.apkFile.delete();
                        }
                    }
                }
            }

            String state = Environment.getExternalStorageState();
            // When external storage is mounted, apkFile is redirected there; otherwise it keeps
            // pointing at the private copy, which the next block then checks a second time.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File apkDir = new File(apkDownloader.downloadDir, "apk");
                apkDir.mkdirs();
                apkDownloader.apkFile = new File(apkDir, ApkDownloader.fileName);
            }

            {//check external storage
                if (apkDownloader.apkFile.exists() && apkDownloader.apkFile.canRead()) {
                    if (apkDownloader.apkFile.length() == apkDownloader.totalBytes) {
                        byte[] hashedBytes = Sha1Utils.digestFile(apkDownloader.apkFile, buf);
                        BigInteger bi = new BigInteger(1, hashedBytes);

                        if (bi.equals(apkDownloader.expectedHash)) {
                            apkDownloader.downloadedBytes = apkDownloader.totalBytes;
                            apkDownloader.setState(DownloadState.COMPLETED);
                            return;
                        } else {
                            apkDownloader.apkFile.delete();
                        }
                    }
                }
            }
            // With no network, the listener gets onNoNetwork before the FAILED state triggers
            // onFinished.
            if (!ApiClient.isNetworkAvailable(apkDownloader.activity)) {
                apkDownloader.listener.onNoNetwork();
                apkDownloader.setState(DownloadState.FAILED);
                return;
            }

            if (apkDownloader.wakeLock == null) {
                // keep the CPU running during the download
                PowerManager pm = (PowerManager) BriravikApp.getInstance().getSystemService(Context.POWER_SERVICE);
                apkDownloader.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName() + "_Installable");
                // The lock is reference counted, so the one acquire in each run is paired with the
                // single release in finally.
                apkDownloader.wakeLock.setReferenceCounted(true);
            }

            apkDownloader.wakeLock.acquire();

            WifiManager wm = (WifiManager) BriravikApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A Wi-Fi lock is only created when Wi-Fi is on; otherwise the download runs without
            // one.
            if (apkDownloader.wifiLock == null && wm != null && wm.isWifiEnabled()) {
                apkDownloader.wifiLock = wm.createWifiLock(getClass().getSimpleName() + "_Installable_Wifi");
                apkDownloader.wifiLock.setReferenceCounted(true);
            }

            if (apkDownloader.wifiLock != null) {
                apkDownloader.wifiLock.acquire();
            }

            apkDownloader.downloadedBytes = 0;
            // Resume point: an external file shorter than totalBytes keeps its length as the
            // start. For example, with totalBytes 1000 and a 400-byte file, the request asks for
            // bytes=400-.
            if (Environment.MEDIA_MOUNTED.equals(state) && apkDownloader.apkFile.exists() && apkDownloader.apkFile.canRead()) {
                long apkLength = apkDownloader.apkFile.length();
                if (apkLength < apkDownloader.totalBytes) {
                    apkDownloader.downloadedBytes = apkLength;
                }
            }

            try {
                conn = ApkDownloader.openConnection(ApkDownloader.url, apkDownloader.downloadedBytes);
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), "Unable to download " + ApkDownloader.url);
                apkDownloader.setState(DownloadState.FAILED);
                return;
            }

            boolean resume = false;
            // A 206 means the server honoured the Range header, so the file is appended to; a 200
            // restarts the file from the first byte.
            if (conn.getResponseCode() == 206) {
                resume = true;
            }

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                fos = new FileOutputStream(apkDownloader.apkFile, resume);
                if (!resume) {
                    apkDownloader.downloadedBytes = 0;
                }
            } else {
                apkDownloader.downloadedBytes = 0;
                // Without external storage the private file is always rewritten from the start,
                // which matches the apkFile path set earlier.
                fos = BriravikApp.getInstance().openFileOutput(ApkDownloader.fileName, android.content.Context.MODE_PRIVATE);
            }
            // DOWNLOADING must be set before the poll thread starts, since that thread stops as
            // soon as it sees any other state.
            apkDownloader.setState(DownloadState.DOWNLOADING);

            is = conn.getInputStream();
            (new ProgressPollThread(this)).start();

            int read = 1;
            // Besides end of stream, the loop stops as soon as setState moves the download out of
            // DOWNLOADING, for example when CANCELLED is set.
            while (read > 0 && apkDownloader.state == DownloadState.DOWNLOADING) {
                read = is.read(buf);
                if (read > 0) {
                    fos.write(buf, 0, read);
                    apkDownloader.downloadedBytes += read;
                }
            }

            fos.close();

            // Only a download that ended at end of stream is verified; a cancelled one keeps its
            // state.
            if (apkDownloader.state == DownloadState.DOWNLOADING) {
                // The byte count includes any resumed prefix, so 400 resumed bytes plus 600
                // streamed bytes match a total of 1000.
                if (apkDownloader.downloadedBytes != apkDownloader.totalBytes) {
                    Log.w(getClass().getSimpleName(), "Incorrect downloaded size for " + apkDownloader.apkFile + " downloadedBytes=" + apkDownloader.downloadedBytes + " totalBytes=" + apkDownloader.totalBytes);
                    apkDownloader.setState(DownloadState.FAILED);
                } else {
                    byte[] hashedBytes = Sha1Utils.digestFile(apkDownloader.apkFile, buf);
                    BigInteger bi = new BigInteger(1, hashedBytes);

                    if (!bi.equals(apkDownloader.expectedHash)) {
                        apkDownloader.setState(DownloadState.FAILED);
                        Log.w(getClass().getSimpleName(), "Hash problem for " + apkDownloader.apkFile);
                    } else {
                        apkDownloader.setState(DownloadState.COMPLETED);
                    }
                }
            }
        } catch (NoSuchAlgorithmException ex) {
            apkDownloader.setState(DownloadState.FAILED);
        } catch (IOException ignored) {
            apkDownloader.setState(DownloadState.FAILED);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // isHeld guards the release because the early returns leave before any lock was
            // acquired.
            if (apkDownloader.wakeLock != null && apkDownloader.wakeLock.isHeld()) {
                apkDownloader.wakeLock.release();
            }
            if (apkDownloader.wifiLock != null && apkDownloader.wifiLock.isHeld()) {
                apkDownloader.wifiLock.release();
            }
        }
    }
}
