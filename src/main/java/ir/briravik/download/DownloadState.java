package ir.briravik.download;

/**
 * States of an ApkDownloader. None is 0, the value a new downloader starts with; the last three
 * are terminal.
 */
public final class DownloadState {

    public static final int DOWNLOADING = 1;
    public static final int COMPLETED = 2;
    public static final int FAILED = 3;
    public static final int CANCELLED = 4;

    private DownloadState() {
    }
}
