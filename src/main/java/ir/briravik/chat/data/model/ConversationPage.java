/*
 * Holds a page of conversations next to a list of string ids; both lists are stored as given.
 */
package ir.briravik.chat.data.model;

import java.util.List;

public final class ConversationPage {
    public List<Conversation> conversations;
    public List<String> ids;

    public ConversationPage(List<Conversation> conversations, List<String> ids) {
        this.conversations = conversations;
        this.ids = ids;
    }
}
