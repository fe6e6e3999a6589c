package ir.briravik.chat.data.actions;

import a.b.h_2;
import a.b.i_2;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.a.Token;

/**
 * Saves one message, then emits a Token.
 */
final class ChatLocalStore$4 implements i_2<Token> {

    final Message message;
    final ChatLocalStore repository;

    ChatLocalStore$4(ChatLocalStore chatLocalStore, Message message) {
        this.repository = chatLocalStore;
        this.message = message;
    }

    @Override
    public final void a(h_2<Token> emitter) throws Exception {
        repository.saveMessage(message);
        // The Token is emitted only after saveMessage returns, so if saving throws, nothing is
        // emitted.
        emitter.a(new Token("ok"));
        emitter.e_();
    }
}
