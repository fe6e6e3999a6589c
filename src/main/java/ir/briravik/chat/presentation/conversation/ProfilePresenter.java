/*
 * Closes a UserProfileFragment when the chat bus reports a new name. resume() subscribes to
 * ChatManager's bus, keeps only events whose names are in names, and on the main thread calls
 * finishWithResult(-1) if the view is still attached. The subscription's Disposable is added to
 * the inherited disposables.
 */
package ir.briravik.chat.presentation.conversation;

import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.Observer;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.fragment.UserProfileFragment;

public final class ProfilePresenter extends BasePresenter<UserProfileFragment> {

    public final ChatManager chatManager;
    /**
     * Event names that pass the filter; new_name is the only entry and the only case handled in
     * onNext.
     */
    String[] names = {"new_name"};

    public ProfilePresenter(
        final ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public final void resume() {
        Log.e("subscribe events", "subscribe");
        // Each call to resume adds a new subscription; every incoming event is logged in the
        // filter before its name is checked.
        chatManager.bus.events
            .filter(new Predicate<ChatEvent>() {
                @Override
                public boolean test(ChatEvent event) throws Exception {
                    Log.e("Event in GPP", "" + event.name);
                    for (String name : names) {
                        if (event.name.equals(name)) {
                            return true;
                        }
                    }
                    return false;
                }
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer<ChatEvent>() {

                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(ChatEvent event) {
                    switch (event.name) {
                        case "new_name":
                            // The check covers a fragment detached after the event was emitted but
                            // before it reached the main thread.
                            if (isViewAttached()) {
                                UserProfileFragment profileView = getView();
                                profileView.finishWithResult(-1);
                            }
                            break;
                    }
                }
            });

    }
}
