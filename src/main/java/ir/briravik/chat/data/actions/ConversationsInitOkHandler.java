/*
 * Builds a ConversationPage from the init state reply. Each conversation JSON becomes a
 * Conversation whose unread flag comes from ConversationMapper.isUnread. Each blocked peer entry
 * becomes its text id. The page is emitted once and the stream completes.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.ConversationMapper;
import ir.briravik.chat.data.model.ConversationPage;

import java.util.ArrayList;
import java.util.List;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class ConversationsInitOkHandler implements IMessageCallback {
    final ConversationsInitRequest owner;
    final ObservableEmitter e;

    ConversationsInitOkHandler(ConversationsInitRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        List<Conversation> conversations = new ArrayList<>();
        List<String> blockedPeers = new ArrayList<>();

        JsonNode jsonNodeConversations = envelope.getPayload().get("response").get("conversations");
        JsonNode jsonNodeBlockedPeers = envelope.getPayload().get("response").get("blocked_peers");

        for (JsonNode jsonNode : jsonNodeConversations) {
            Log.e("conversation init", jsonNode.toString());
            // With filterBlocked set, every conversation gets true as its third flag. Otherwise
            // the flag is whether blockedIds holds the conversation's id as text, so a numeric id
            // 42 is matched as "42".
            Conversation conversation = owner.filterBlocked ? ConversationMapper.fromJson(jsonNode, ConversationMapper.isUnread(jsonNode), owner.filterBlocked) : ConversationMapper.fromJson(jsonNode, ConversationMapper.isUnread(jsonNode), owner.blockedIds.contains(jsonNode.get("id").asText()));
            conversations.add(conversation);
        }

        for (JsonNode jsonNode : jsonNodeBlockedPeers) {
            // asText gives each blocked peer entry as a string whatever its JSON type.
            blockedPeers.add(jsonNode.asText());
        }

        ConversationPage page = new ConversationPage(conversations, blockedPeers);
        e.onNext(page);
        e.onComplete();
    }
}
