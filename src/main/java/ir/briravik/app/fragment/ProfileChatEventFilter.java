/*
 * Lets a chat bus event through only when its name exactly matches one of the profile screen's
 * chatEvents, such as "message_changed"; each item is cast to ChatEvent.
 */
package ir.briravik.app.fragment;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class ProfileChatEventFilter implements io.reactivex.functions.Predicate {
    final ProfileFragment fragment;

    ProfileChatEventFilter(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    public final boolean test(Object t) throws Exception {
        ChatEvent chatEvent = (ChatEvent) t;
        for (String event : this.fragment.chatEvents) {
            if (chatEvent.name.equals(event)) {
                return true;
            }
        }
        return false;
    }
}
