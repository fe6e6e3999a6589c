package ir.briravik.chat.service;

public interface ConnectionListener {
    void setConnected(boolean connected);
}
