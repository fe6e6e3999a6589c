package ir.briravik.chat.data.actions;

import a.b.g_2;
import a.b.k;

import android.util.Log;

/**
 * On true, records the newest message id for userId as a save request, then drains the outbox.
 * False does nothing.
 */
public final class SaveMessageConsumer implements a.b.d.d {
    final ChatManager manager;
    final String userId;

    public SaveMessageConsumer(ChatManager chatManager, String str) {
        this.manager = chatManager;
        this.userId = str;
    }

    @Override
    public final void a(Object obj) throws Exception {
        // Unboxing throws if the value is null or not a Boolean.
        if ((boolean) obj) {
            // A null result from findLastMessage throws here, so the user must have at least one
            // stored message.
            String messageId = manager.store.messageDao.findLastMessage(userId).getId();
            g_2.a(new SaveMessageRequestCallable(manager.store, userId, messageId)).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a())
                    .a(new k() {
                        @Override
                        public void a(a.b.b.b_2 d) {

                        }

                        @Override
                        public void a_(Object o) {
                            Log.e("saving message request", "success");
                            manager.handler.processQueue();
                        }

                        @Override
                        public void a(Throwable e) {
                            e.printStackTrace();
                            Log.e("saving message request", "error");
                        }

                        @Override
                        public void c_() {

                        }
                    });

        }
    }
}
