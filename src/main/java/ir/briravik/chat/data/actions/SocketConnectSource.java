/*
 * Opens a websocket to one host when subscribed and emits a single SocketHolder. It is tagged
 * success by SocketOpenHandler when the socket opens, or fail by SocketFailHandler when it errors.
 * The query string carries the stored token, platform, device model, app version and user id, plus
 * the last known latitude and longitude when a location is known.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.PLATFORM;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import ir.briravik.util.LocationUtils;

import java.io.IOException;

import org.phoenixframework.channels.Socket;

final class SocketConnectSource implements ObservableOnSubscribe<SocketHolder> {
    final SocketUrlMapper owner;
    final String host;

    SocketConnectSource(SocketUrlMapper owner, String host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public final void subscribe(ObservableEmitter<SocketHolder> e) throws Exception {
        Log.e("token sent to socket", TextUtils.isEmpty(owner.repository.token) ? "empty" : "present");
        Log.e("user id is: ", "" + owner.repository.userId);
        Uri.Builder builder = Uri.parse("wss://" + host + "/socket/websocket?").buildUpon()
                .appendQueryParameter("token", owner.repository.token)
                .appendQueryParameter("device_type", PLATFORM)
                .appendQueryParameter("device_model", Build.MANUFACTURER + Build.MODEL)
                .appendQueryParameter("version", "1.0.1")
                .appendQueryParameter("id", owner.repository.userId);
        // Location is optional; with none known the two coordinate parameters are left out.
        Location location = LocationUtils.getBestLastKnownLocation(owner.repository.context);
        if (location != null) {
            builder.appendQueryParameter("latitude", String.valueOf(location.getLatitude()));
            builder.appendQueryParameter("longitude", String.valueOf(location.getLongitude()));
        }
        Uri uri = builder.build();
        try {
            Socket socket = new Socket(uri.toString());
            // The library's own retry is turned off, so retries come from the repository's backoff
            // loop.
            socket.reconectOnFailure(false);
            socket.onOpen(new SocketOpenHandler(this, socket, e));
            socket.onError(new SocketFailHandler(this, socket, e));
            socket.connect();
        } catch (IOException e1) {
            // An IOException from creating or connecting the socket ends this stream with that
            // error.
            e.onError(e1);
        }
    }
}
