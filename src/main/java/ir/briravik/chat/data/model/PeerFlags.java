/*
 * Four independent per-peer booleans, all false until set.
 */
package ir.briravik.chat.data.model;

public final class PeerFlags {
    public boolean notificationsEnabled;
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    public boolean showBlocked;
}
