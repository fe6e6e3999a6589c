package ir.briravik.chat.presentation.view.fragment;

import android.view.View;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.OutgoingMessageCallback;
import ir.briravik.chat.data.actions.OutgoingMessageMapper;
import ir.briravik.chat.data.actions.OutgoingMessageSubscriber;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.presentation.conversation.ConversationPresenter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Sends the composer text as a new outgoing message in the fragment's conversation, then scrolls
 * the list and clears the editor.
 */
final class ComposeSendClickListener implements View.OnClickListener {
    final ComposeMessageFragment fragment;

    ComposeSendClickListener(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    public final void onClick(View view) {
        // Empty text sends nothing. Whitespace-only text is not equal to "" and is sent.
        if (!fragment.textEditor.getText().toString().equals("")) {
            ConversationPresenter conversationPresenter = fragment.presenter;
            String text = fragment.textEditor.getText().toString();
            // Date.getTime() is epoch milliseconds whatever the calendar's zone. For example,
            // 1700000000000 ms becomes 1700000000000000 after the multiplication below.
            Date time = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
            // the message timestamp is given in microseconds
            Message message = new Message(UUID.randomUUID().toString(), true, time.getTime() * 1000L, text, false, conversationPresenter.conversationId, 1);
            ChatManager chatManager = conversationPresenter.repository;
            // A closed conversation keeps its last-message fields and list position. The message
            // is still inserted below either way.
            if (!chatManager.localStore.isConversationClosed(message.getConversationId())) {
                Conversation conversation = chatManager.localStore.getConversation(message.getConversationId());
                conversation.lastMessage = message;
                conversation.lastMessageId = message.getId();
                chatManager.localStore.updateConversation(conversation);
                chatManager.localStore.bumpConversation(message.getConversationId());
            }
            chatManager.localStore.insertMessage(message).b(new OutgoingMessageMapper(chatManager, message)).a(new OutgoingMessageCallback(chatManager, message))
                    .b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).a(new OutgoingMessageSubscriber(chatManager, message));
            ComposeMessageFragment composeView = conversationPresenter.getView();
            composeView.layoutManager.d(0);
            composeView.layoutManager.l();
            conversationPresenter.repository.refreshConversation(conversationPresenter.conversationId);
            // Cleared only after the text was read above. Clearing also fires ComposeTextWatcher,
            // which may send a typing notification.
            fragment.textEditor.setText("");
        }
    }
}
