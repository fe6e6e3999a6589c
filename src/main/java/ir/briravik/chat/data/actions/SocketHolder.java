/*
 * Holds a Phoenix socket with its chat id and topic for an owning ChatSocketRepository; the byte
 * constructor ignores its argument.
 */
package ir.briravik.chat.data.actions;

import org.phoenixframework.channels.Socket;

final class SocketHolder {

    String chatId;
    Socket socket;
    String topic;
    final ChatSocketRepository owner;

    SocketHolder(ChatSocketRepository owner) {
        this.owner = owner;
    }

    SocketHolder(ChatSocketRepository owner, byte unused) {
        this(owner);
    }
}
