/*
 * Takes a boolean; when true, it finds the first server message for the captured user id and runs
 * SaveMessageRequestCallable with the store, that user id and the message id on a new thread. On
 * success it logs and drains the outbox on the main thread; on failure it only logs. A false input
 * does nothing.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.util.Log;

public final class SaveMessageConsumer implements io.reactivex.functions.Consumer {
    final ChatManager manager;
    final String userId;

    public SaveMessageConsumer(ChatManager chatManager, String str) {
        this.manager = chatManager;
        this.userId = str;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // Unboxing cast: a null item throws NullPointerException and a non-Boolean throws
        // ClassCastException.
        if ((boolean) obj) {
            // This DAO lookup runs synchronously on the consumer's thread, before any thread
            // switch; a null result makes getId throw.
            String messageId = manager.store.messageDao.getFirstServerMessage(userId).getId();
            Observable.fromCallable(new SaveMessageRequestCallable(manager.store, userId, messageId)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            Log.e("saving message request", "success");
                            // The outbox is drained only after the request is saved, so the new
                            // request can be sent in the same pass.
                            manager.handler.processQueue();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Log.e("saving message request", "error");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }
}
