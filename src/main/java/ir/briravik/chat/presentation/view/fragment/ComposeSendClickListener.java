/*
 * Sends the composer's text as a new outgoing message when the send button is pressed. The click
 * first updates the stored conversation's last message on the calling thread. It then runs the
 * store's observe, view-update and save chain on a new thread, delivering the result on the main
 * thread to MessageSendObserver. After starting that chain it scrolls the list, asks the
 * repository to refresh the conversation and clears the editor.
 */
package ir.briravik.chat.presentation.view.fragment;

import android.view.View;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.MessageSaveFunction;
import ir.briravik.chat.data.actions.MessageViewUpdateConsumer;
import ir.briravik.chat.data.actions.MessageSendObserver;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.presentation.conversation.ConversationPresenter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

final class ComposeSendClickListener implements View.OnClickListener {
    final ComposeMessageFragment fragment;

    ComposeSendClickListener(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    public final void onClick(View view) {
        // Only an exactly empty string is skipped; text made of spaces is still sent.
        if (!fragment.textEditor.getText().toString().equals("")) {
            ConversationPresenter conversationPresenter = fragment.presenter;
            String text = fragment.textEditor.getText().toString();
            // The GMT calendar does not shift the instant, because Date.getTime() returns epoch
            // milliseconds in any zone. The timestamp is that value times 1000: for example, 2,500
            // ms becomes 2,500,000.
            Date time = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
            // the message timestamp is given in microseconds
            Message message = new Message(UUID.randomUUID().toString(), true, time.getTime() * 1000L, text, false, conversationPresenter.conversationId, 1);
            ChatManager chatManager = conversationPresenter.repository;
            // The conversation record is updated only if the store already has it. Otherwise the
            // message is still sent below without touching a conversation record.
            if (chatManager.store.hasConversation(message.getConversationId())) {
                Conversation conversation = chatManager.store.getConversation(message.getConversationId());
                conversation.lastMessage = message;
                conversation.lastMessageId = message.getId();
                chatManager.store.saveConversation(conversation);
                chatManager.store.updateReadFlag(message.getConversationId());
            }
            chatManager.store.observeMessage(message).doOnNext(new MessageViewUpdateConsumer(chatManager, message)).flatMap(new MessageSaveFunction(chatManager, message))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new MessageSendObserver(chatManager, message));
            ComposeMessageFragment composeView = conversationPresenter.getView();
            // Position 0 sits at the bottom of the reversed list set up in ComposeMessageFragment.
            composeView.layoutManager.scrollToPosition(0);
            composeView.layoutManager.findLastCompletelyVisibleItemPosition();
            conversationPresenter.repository.refreshConversation(conversationPresenter.conversationId);
            // Clearing the editor fires ComposeTextWatcher.afterTextChanged. That can send one
            // more typing notification if the throttle window has passed.
            fragment.textEditor.setText("");
        }
    }
}
