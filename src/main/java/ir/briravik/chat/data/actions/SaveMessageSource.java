/*
 * Observable source that saves the message through the store and then emits a single Token built
 * from "ok" before completing. If saveMessage throws, Observable.create sends the error downstream
 * and no token is emitted.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.a.Token;

final class SaveMessageSource implements ObservableOnSubscribe<Token> {

    final Message message;
    final ChatLocalStore repository;

    SaveMessageSource(ChatLocalStore chatLocalStore, Message message) {
        this.repository = chatLocalStore;
        this.message = message;
    }

    @Override
    public final void subscribe(ObservableEmitter<Token> emitter) throws Exception {
        repository.saveMessage(message);
        emitter.onNext(new Token("ok"));
        emitter.onComplete();
    }
}
