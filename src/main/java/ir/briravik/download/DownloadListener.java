package ir.briravik.download;

public interface DownloadListener {
    /**
     * gets called when download progress changes.
     * note that this method is not called on UI thread
     *
     * @param progress    number of bytes downloaded
     * @param downloadMax total size of file in bytes
     */
    void onProgress(long progress, long downloadMax);

    /**
     * indicates that download has ended (completed, failed or cancelled)
     */
    void onFinished();

    /**
     * gets called when no network is available before the download starts
     */
    void onNoNetwork();
}
