/*
 * Observer for one page of the conversation list, holding the page number it was created for. Each
 * emitted list goes to the fragment and decides the empty state. An error clears loading and any
 * queued refresh, then, if a view is attached, shows the empty state, an empty list and a short
 * toast. Completion clears loading and reloads the same page if a refresh was queued in the
 * meantime.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import android.widget.Toast;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.view.fragment.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;

final class ConversationPageSubscriber implements Observer {
    final MessageListPresenter presenter;
    final int pageNumber;

    ConversationPageSubscriber(MessageListPresenter messageListPresenter, int i) {
        presenter = messageListPresenter;
        pageNumber = i;
    }

    @Override
    public final void onNext(Object obj) {
        List list = (List) obj;
        if (presenter.isViewAttached()) {
            ((ConversationListFragment) presenter.getView()).setConversations((ArrayList) list);
            if (list.size() > 0) {
                presenter.getView().showEmptyState(false);
            } else {
                presenter.getView().showEmptyState(true);
            }
        }
    }

    @Override
    public final void onError(Throwable th) {
        presenter.loading = false;
        presenter.refreshQueued = false;
        th.printStackTrace();
        if (presenter.isViewAttached()) {
            presenter.getView().showEmptyState(true);
            ((ConversationListFragment) presenter.getView()).setConversations(new ArrayList<Conversation>());
            Toast.makeText(presenter.getView().getContext(), "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onComplete() {
        presenter.loading = false;
        if (presenter.refreshQueued) {
            // pageNumber is the page captured at construction, not presenter.page at the time of
            // completion.
            presenter.loadPage(pageNumber);
        }
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }
}
