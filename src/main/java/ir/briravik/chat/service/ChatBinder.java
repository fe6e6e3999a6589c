package ir.briravik.chat.service;

import android.os.Binder;

public final class ChatBinder extends Binder {
    final ChatService service;

    public ChatBinder(ChatService service) {
        this.service = service;
    }
}
