/*
 * Emits a snapshot of at most five pending conversations once per subscription, last-inserted
 * first, and then completes. Copying into a new list keeps later changes to the map out of the
 * emitted list.
 */
package ir.briravik.chat.service.notification;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import ir.briravik.chat.data.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class RecentMessagesSubscriber implements ObservableOnSubscribe<List<Conversation>> {
    final ChatNotifier notifier;

    public RecentMessagesSubscriber(final ChatNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void subscribe(ObservableEmitter<List<Conversation>> e) throws Exception {
        List<Conversation> conversations = new ArrayList<>(notifier.pendingMessages.values());
        // Starting the iterator at the size puts it past the last element. With seven pending
        // entries, the result runs from the seventh down to the third.
        ListIterator<Conversation> iterator = conversations.listIterator(notifier.pendingMessages.size());
        List<Conversation> recentMessages = new ArrayList<>();
        int idx = 0;
        while (iterator.hasPrevious() && idx < 5) {
            recentMessages.add(iterator.previous());
            idx++;
        }
        e.onNext(recentMessages);
        e.onComplete();
    }
}
