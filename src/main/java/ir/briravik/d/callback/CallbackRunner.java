/*
 * Starts a JsonFetchTask for the URL on a new thread and returns at once; the task reports to the
 * callback.
 */
package ir.briravik.d.callback;

public final class CallbackRunner {

    public static void execute(String url, JsonCallback callback) {
        new Thread(new JsonFetchTask(url, callback)).start();
    }
}
