/*
 * Returns the id of the message that messageDao.getLatestServerMessage returns, or an empty string
 * when that query returns null, so the callable never yields null.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.Message;

import java.util.concurrent.Callable;

final class LastDownloadedIdCallable implements Callable<String> {
    final ChatLocalStore repository;

    LastDownloadedIdCallable(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final String call() throws Exception {
        Message message = repository.messageDao.getLatestServerMessage();
        return message != null ? message.getId() : "";
    }
}
