/*
 * Reports the download's byte counts to the listener once per second while the shared state is
 * DOWNLOADING, and stops at the first check after that state changes.
 */
package ir.briravik.download;

import android.util.Log;

final class ProgressPollThread extends Thread {
    final DownloadThread downloadThread;

    ProgressPollThread(DownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public final void run() {
        while (downloadThread.apkDownloader.state == DownloadState.DOWNLOADING) {
            downloadThread.listener.onProgress(
                    downloadThread.apkDownloader.downloadedBytes,
                    downloadThread.apkDownloader.totalBytes);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Log.e(getClass().getSimpleName(), "Interrupted Exception: ", ex);
            }
        }
    }
}
