/*
 * Receives a flag whenever login state changes, as forwarded by ChatLocalStore.
 */
package ir.briravik.chat.data.actions;

interface ConnectionStateListener {

    void onLoginChanged(boolean isConnectedValue);
}
