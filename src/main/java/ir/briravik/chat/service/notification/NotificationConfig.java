/*
 * Carries a list of conversations and three flags. NotificationCallback reads sound and vibrate to
 * set the notification defaults. The constructor takes muted, vibrate and sound in that order.
 */
package ir.briravik.chat.service.notification;

import ir.briravik.chat.data.model.Conversation;

import java.util.List;

public final class NotificationConfig {
    public List<Conversation> messages;
    boolean sound;
    boolean vibrate;
    private boolean muted;


    public NotificationConfig(final List<Conversation> messages, boolean muted, boolean vibrate, final boolean sound) {
        this.messages = messages;
        this.muted = muted;
        this.vibrate = vibrate;
        this.sound = sound;

    }
}
