package ir.briravik.chat.service;

public interface ChatServiceCallback {
    void onConnectionChanged(boolean isConnected);

    void attachService(ChatService service);
}
