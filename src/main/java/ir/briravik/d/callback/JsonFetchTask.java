package ir.briravik.d.callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The work of CallbackRunner.execute, run on its own thread: GETs the URL, parses the body as a
 * JSON object and hands it to onSuccess; any failure (connection, HTTP status other than 2xx,
 * JSON) calls onFailure. Both run on this background thread.
 */
final class JsonFetchTask implements Runnable {

    private final String url;
    private final JsonCallback callback;

    JsonFetchTask(String url, JsonCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new java.io.IOException("HTTP " + status);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                in.close();
                response = new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            callback.onFailure();
            return;
        }
        callback.onSuccess(response);
    }
}
