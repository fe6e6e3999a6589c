/*
 * Turns a message into a command through CommandFactory.messageCommand and inserts it into the
 * sync-state table with insertRequest. It returns the command with its timestamp set to the value
 * that insert returned.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.b.Command;
import ir.briravik.chat.data.model.b.CommandFactory;

import java.util.concurrent.Callable;

final class SaveMessageCallable implements Callable<Command> {

    final Message message;
    final ChatLocalStore repository;

    SaveMessageCallable(ChatLocalStore repository, Message message) {
        this.repository = repository;
        this.message = message;
    }

    @Override
    public final Command call() throws Exception {
        Command command = CommandFactory.messageCommand(message);
        // The stored command keeps the id it was given on insert.
        command.timestamp = repository.syncStateDao.insertRequest(command);
        return command;
    }
}
