/*
 * Passes a server event's payload through EventParser and forwards the parsed event to the
 * repository's listener. When no listener is set, the event is logged and dropped.
 */
package ir.briravik.chat.data.actions;

import android.util.Log;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.event.EventParser;

final class ServerEventHandler implements IMessageCallback {
    final ChatSocketRepository repository;

    ServerEventHandler(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void onMessage(Envelope serverEvent) {
        Log.e("R Repo New ServerEvent:", serverEvent.getPayload().toString());
        if (repository.listener != null)
            repository.listener.onEvent(EventParser.parse(serverEvent.getPayload()));
    }
}
