/*
 * Posts the stored token with device details to the init endpoint and emits one ConnectResponse:
 * the parsed body on HTTP 200, or an "error" response with the HTTP message for any other code.
 * The call runs synchronously on the repository's OkHttp client, so it must be subscribed off the
 * main thread, as connect does with the io scheduler. Network failures and unparsable bodies end
 * the stream with the exception.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.PLATFORM;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ir.briravik.chat.data.model.c.ConnectResponse;

final class InitRequest implements ObservableOnSubscribe<ConnectResponse> {
    final ChatSocketRepository repository;
    final String token;

    InitRequest(ChatSocketRepository repository, String token) {
        this.repository = repository;
        this.token = token;
    }

    @Override
    public final void subscribe(ObservableEmitter<ConnectResponse> e) throws Exception {
        String url = HttpUrl.parse("https://chat.app.example/api/init").newBuilder().build().toString();
        // device_model joins manufacturer and model with no separator, so maker X and model Y are
        // sent as XY.
        FormBody body = new FormBody.Builder()
                .add("token", token)
                .add("device_type", PLATFORM)
                .add("version", "1.0.1")
                .add("device_model", Build.MANUFACTURER + Build.MODEL)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();
        try {
            Response response = repository.httpClient.newCall(request).execute();
            switch (response.code()) {
                case 200:
                    try {
                        // The whole parsed object is passed on as text. status is required, and
                        // getString throws JSONException when it is missing, which goes to
                        // onError. reason falls back to null.
                        JSONObject responseParsed = new JSONObject(response.body().string());
                        Log.e("Init API Status:", responseParsed.optString("status"));
                        e.onNext(new ConnectResponse(responseParsed.toString(), responseParsed.getString("status"), responseParsed.optString("reason", null)));
                        e.onComplete();
                    } catch (JSONException e1) {
                        e.onError(e1);
                    }
                    break;
                default:
                    // The response is closed here because its body is not read on this path.
                    response.close();
                    e.onNext(new ConnectResponse("error", response.message()));
                    e.onComplete();
            }
        } catch (IOException e1) {
            e.onError(e1);
        }
    }
}
