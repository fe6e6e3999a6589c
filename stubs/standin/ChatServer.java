package standin;

/** Stand-in for the backend's the chat server: /api/init, /api/profile and the Phoenix websocket (issue 17). */
public final class ChatServer {

    private ChatServer() {
    }

    static void install() throws Exception {
    }
}
