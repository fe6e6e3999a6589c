package ir.briravik.chat.presentation.conversation;

import android.util.Log;

import a.b.b.b_2;
import a.b.d.g;
import a.b.k;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.fragment.UserProfileFragment;

/**
 * Closes the profile view when the chat bus reports a "new_name" event. Events with other names
 * are dropped before reaching the view.
 */
public final class ProfilePresenter extends BasePresenter<UserProfileFragment> {

    public final ChatManager chatManager;
    String[] names = {"new_name"};

    public ProfilePresenter(
        final ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public final void resume() {
        Log.e("subscribe events", "subscribe");
        // Every call to resume adds another subscription. Its handle is kept in disposables by the
        // callback below.
        chatManager.bus.events
            .a(new g<ChatEvent>() {
                @Override
                public boolean a(ChatEvent g) throws Exception {
                    Log.e("Event in GPP", "" + g.name);
                    // An event passes only if its name equals one entry exactly.
                    for (String x : names) {
                        if (g.name.equals(x)) {
                            return true;
                        }
                    }
                    return false;
                }
            })
            .a(a.b.a.b.a_2.a())
            .a(new k<ChatEvent>() {

                @Override
                public void a(Throwable t) {

                }

                @Override
                public void c_() {

                }

                @Override
                public void a(b_2 d) {
                    disposables.a(d);
                }

                @Override
                public void a_(ChatEvent g) {
                    switch (g.name) {
                        case "new_name":
                            // Events that arrive after the view has detached are ignored.
                            if (isViewAttached()) {
                                UserProfileFragment ups = getView();
                                ups.finishWithResult(-1);
                            }
                            break;
                    }
                }
            });

    }
}
