/*
 * Lists chat conversations for one filter type and shows a help text when the list is empty. A tap
 * opens the conversation and a long press opens a chooser. The int passed to newInstance is stored
 * under "ept" and read twice: onCreate hands it to MessageListPresenter, and onCreateView uses it
 * to pick the empty-state text. Since onCreate runs before onCreateView, the presenter already
 * exists when the adapter is built with it. Data arrives through setConversations and
 * showEmptyState, and taps come back through onItemClick and onItemLongClick.
 */
package ir.briravik.chat.presentation.view.fragment;

import af.briravik.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.chat.ChatConstants;
import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.adapter.ConversationListAdapter;
import ir.briravik.chat.presentation.adapter.ItemClickListener;
import ir.briravik.chat.presentation.adapter.ItemLongClickListener;
import ir.briravik.chat.presentation.activity.PresenterFragment;
import ir.briravik.chat.presentation.conversation.MessageListPresenter;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.dialog.ChooserDialog;

import java.util.ArrayList;

public final class ConversationListFragment extends PresenterFragment<MessageListPresenter> implements ItemClickListener, ItemLongClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ConversationListAdapter adapter;
    private ProgressDialog progressDialog;
    private TextView helpText;
    /**
     * Filter type read from the "ept" argument; here it only selects the empty-state text.
     */
    private int emptyType;

    public static ConversationListFragment newInstance(int i) {
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ept", i);
        conversationListFragment.setArguments(bundle);
        return conversationListFragment;
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View inflate = layoutInflater.inflate(R.layout.conversation_list, viewGroup, false);
        this.emptyType = getArguments().getInt("ept");
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view_conversations);
        this.helpText = (TextView) inflate.findViewById(R.id.textHelp);
        // Values 0 to 3 pick the buyer, seller, all and blocked empty texts. Any other value
        // leaves whatever text the layout defines.
        switch (this.emptyType) {
            case 0:
                this.helpText.setText(getString(R.string.text_conversations_empty_buyer));
                break;
            case 1:
                this.helpText.setText(getString(R.string.text_conversations_empty_seller));
                break;
            case 2:
                this.helpText.setText(getString(R.string.text_conversations_empty_all));
                break;
            case 3:
                this.helpText.setText(getString(R.string.text_conversations_empty_blocked));
                break;
        }
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.adapter = new ConversationListAdapter(this.presenter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The constant 1 is DividerItemDecoration.VERTICAL, which draws a divider between the rows
        // of this vertical list.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.adapter.listener = this;
        this.adapter.longClickListener = this;
        return inflate;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPresenter(new MessageListPresenter(getArguments().getInt("ept"), ChatFactory.createChatRepository(getContext())));
    }

    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getString(R.string.please_wait));
    }

    public final void onStop() {
        super.onStop();
    }

    public final void onPause() {
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
    }

    public final void openMessageActivity(String conversationId) {
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra(ChatConstants.EXTRA_CONVERSATION_ID, conversationId);
        getActivity().startActivity(intent);
    }

    /**
     * The adapter keeps this list reference rather than a copy, and the whole list is redrawn.
     * Taps and long presses later index into this same list by position.
     */
    public final void setConversations(ArrayList<Conversation> arrayList) {
        this.adapter.conversations = arrayList;
        this.adapter.notifyDataSetChanged();
    }

    public final void showEmptyState(boolean isEmpty) {
        // 0 is View.VISIBLE and 8 is View.GONE, so unlike ComposeMessageFragment the hidden view
        // gives up its layout space. True shows only the help text; false shows only the list.
        this.helpText.setVisibility(isEmpty ? 0 : 8);
        this.recyclerView.setVisibility(isEmpty ? 8 : 0);
    }

    @Override
    public final boolean onItemLongClick(int i) {
        // The chooser is titled with the peer's name and offers view conversation and view post.
        // ConversationItemClickListener handles the pick.
        Conversation conversation = this.adapter.conversations.get(i);
        String[] strArr = new String[]{getString(R.string.view_conversation), getString(R.string.view_post)};
        ChooserDialog chooserDialog = new ChooserDialog(getActivity(), strArr, conversation.peer.name);
        chooserDialog.setItemClickListener(new ConversationItemClickListener(this, conversation, chooserDialog));
        chooserDialog.show();
        return false;
    }

    public final void onDestroyView() {
        super.onDestroyView();
        // These view references are dropped when the view is destroyed, so showEmptyState must not
        // be called again until onCreateView has run.
        this.helpText = null;
        this.recyclerView = null;
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onItemClick(int i) {
        Conversation conversation = this.adapter.conversations.get(i);
        String postToken = this.adapter.conversations.get(i).metadata.token;
        // The click is tracked before the conversation opens. The event carries the post token,
        // the tapped position as post_index_in_post_list and chat as the source view; for example,
        // tapping the third row logs index 2.
        AnalyticsManager.getInstance()
                .track(new EventBuilder().put("post_token", postToken).put("post_index_in_post_list", Integer.valueOf(i))
                .put("source_view", "chat").setAction("action_click_post"));
        openMessageActivity(conversation.id);
    }
}
