/*
 * On an AckResponse whose status is 'ok', wipes the manager's push tag and stored data through
 * clearData; any other status leaves the data alone.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.c.AckResponse;

public final class ClearOnOkConsumer implements io.reactivex.functions.Consumer {
    final ChatManager manager;

    public ClearOnOkConsumer(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        if ((((AckResponse) obj).status.equals("ok"))) {
            manager.clearData();
        }
    }
}
