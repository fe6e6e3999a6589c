/*
 * Message list that also carries firstId and lastId, both null until assigned.
 */
package ir.briravik.chat.data.model;

import java.util.ArrayList;

public final class MessageList extends ArrayList<Message> {
    public String firstId;
    public String lastId;

}
