/*
 * Posts the stored token and a new display name to the profile endpoint and emits one
 * PeerResponse. With status "ok" the response carries a Peer built from the reply's user object;
 * otherwise it carries only status and reason. Any non-200 code yields an "error" response with
 * the HTTP message. Network failures and unparsable bodies end the stream with the exception. The
 * call blocks, so it must be subscribed off the main thread.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import ir.briravik.chat.data.model.Peer;
import ir.briravik.chat.data.model.c.PeerResponse;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileUpdateRequest implements ObservableOnSubscribe<PeerResponse> {
    final ChatSocketRepository repository;
    final String name;

    public ProfileUpdateRequest(ChatSocketRepository repository, String name) {
        this.repository = repository;
        this.name = name;
    }

    @Override
    public final void subscribe(ObservableEmitter<PeerResponse> e) throws Exception {
        String url = HttpUrl.parse("https://chat.app.example/api/profile").newBuilder().build().toString();
        FormBody body = new FormBody.Builder()
                .add("token", repository.token)
                .add("name", this.name)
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
                        JSONObject responseParsed = new JSONObject(response.body().string());
                        // optString("reason") gives "" when no reason is present.
                        // optJSONObject("user") gives null when user is missing or not an object,
                        // and that null goes to the Peer constructor as is.
                        e.onNext(responseParsed.getString("status").equals("ok") ? new PeerResponse(responseParsed.getString("status"), responseParsed.optString("reason"), new Peer(responseParsed.optJSONObject("user"))) : new PeerResponse(responseParsed.getString("status"), responseParsed.optString("reason"), null));
                        e.onComplete();
                    } catch (JSONException e1) {
                        e.onError(e1);
                    }
                    break;
                default:
                    // The response is closed here because its body is not read on this path.
                    response.close();
                    e.onNext(new PeerResponse("error", response.message(), null));
                    e.onComplete();
            }
        } catch (IOException e1) {
            e.onError(e1);
        }

    }
}
