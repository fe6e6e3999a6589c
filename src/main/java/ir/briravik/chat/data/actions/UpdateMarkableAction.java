/*
 * Creates a seen command from the sender and recipient ids, stores it through the sync-state DAO's
 * insertRequest, and returns it with timestamp set to that insert's result. The only constructor
 * sets blocked to true, so every command built here gets true as its third argument.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.b.Command;
import ir.briravik.chat.data.model.b.CommandFactory;

import java.util.concurrent.Callable;

public final class UpdateMarkableAction implements Callable<Command> {
    final String senderId;
    final boolean blocked;
    final String recipientId;
    final ChatLocalStore repository;

    public UpdateMarkableAction(
            ChatLocalStore repository,
            String senderId,
            String recipientId) {
        this.repository = repository;
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.blocked = true;
    }

    @Override
    public final Command call() throws Exception {
        Command command = CommandFactory.seenCommand(
                senderId,
                recipientId,
                blocked);
        command.timestamp = repository.syncStateDao.insertRequest(command);
        return command;
    }
}
