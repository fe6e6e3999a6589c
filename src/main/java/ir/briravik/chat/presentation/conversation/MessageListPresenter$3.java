package ir.briravik.chat.presentation.conversation;

import a.b.d.e;
import a.b.g_2;

import ir.briravik.chat.data.actions.FetchChatsAction;
import ir.briravik.chat.data.actions.FetchConversationsAction;
import ir.briravik.chat.data.actions.FetchMessagesAction;
import ir.briravik.chat.data.model.PeerFlags;

final class MessageListPresenter$3 implements e {
    final MessageListPresenter presenter;

    MessageListPresenter$3(MessageListPresenter messageListPresenter) {
        presenter = messageListPresenter;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        // The showBlocked flag is read fresh from the peer flags on every load.
        boolean z = ((PeerFlags) obj).showBlocked;
        // Page 0 fetches chats, page 1 fetches messages and page 2 fetches conversations.
        switch (presenter.page) {
            case 0:
                return g_2.a(new FetchChatsAction(presenter.repository.store, z));
            case 1:
                return g_2.a(new FetchMessagesAction(presenter.repository.store, z));
            case 2:
                return g_2.a(new FetchConversationsAction(presenter.repository.store, z));
            // Any other page value takes this branch with a null argument.
            default:
                return g_2.a((Object) null);
        }
    }
}
