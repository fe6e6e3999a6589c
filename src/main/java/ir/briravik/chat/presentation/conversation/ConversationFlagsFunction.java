package ir.briravik.chat.presentation.conversation;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.util.Log;

import ir.briravik.chat.data.actions.ChatLocalStore;
import ir.briravik.chat.data.actions.ConversationFlagsCallable;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.ConversationFlags;

/**
 * Maps a conversation to a single source of its flags.
 */
public final class ConversationFlagsFunction implements Function {
    final MessagePresenter presenter;

    public ConversationFlagsFunction(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object apply(Object value) throws Exception {
        Conversation conversation = (Conversation) value;
        if (conversation.peer.id.equals("chat_user")) {
            Log.e("equals", "chat_user");
            // the placeholder chat user gets default flags instead of a lookup
            ConversationFlags temp = new ConversationFlags();
            // With blockMenuEnabled false, ConversationMenuSubscriber disables both block items. blockedError is
            // also cleared on the conversation itself.
            temp.blockMenuEnabled = false;
            conversation.blockedError = false;
            return Observable.just(temp);
        } else {
            Log.e("not equals", "chat_user");
            Log.e("the name is", "" + conversation.peer.name);
            ChatManager chatManager = presenter.chatManager;
            String conversationId = presenter.conversationId;
            ChatLocalStore localStore = chatManager.store;
            // Other peers get a ConversationFlagsCallable built from the presenter's current
            // conversationId, not from the id of the passed conversation.
            return Observable.fromCallable(new ConversationFlagsCallable(localStore, conversationId));
        }
    }
}
