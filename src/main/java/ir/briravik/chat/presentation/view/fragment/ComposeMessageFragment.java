/*
 * Shows one conversation's messages and a composer bar, backed by a ConversationPresenter built
 * for the conversation id passed in the fragment arguments. onCreate builds the presenter before
 * onCreateView runs, so the MessageListAdapter can be created with it. onViewCreated then attaches
 * the send, typing and unblock listeners; each holds this fragment and reaches the presenter
 * through it. The send listener reads the public layoutManager and the package-private textEditor
 * directly. The show methods switch the helper text, list, unblock, deleted and composer views
 * between VISIBLE and INVISIBLE.
 */
package ir.briravik.chat.presentation.view.fragment;

import af.briravik.R;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.briravik.chat.ChatConstants;
import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.presentation.adapter.MessageClickListener;
import ir.briravik.chat.presentation.adapter.MessageListAdapter;
import ir.briravik.chat.presentation.adapter.MessageLongClickListener;
import ir.briravik.chat.presentation.activity.PresenterFragment;
import ir.briravik.chat.presentation.conversation.ConversationPresenter;
import ir.briravik.dialog.ChooserDialog;

public final class ComposeMessageFragment extends PresenterFragment<ConversationPresenter> implements MessageClickListener, MessageLongClickListener {
    public LinearLayoutManager layoutManager;
    public MessageListAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private ImageButton sendButton;
    EditText textEditor;
    private RelativeLayout composerBar;
    private Button unblockButton;
    private Button deletedButton;
    private TextView helperText;

    /**
     * Stores the id under ChatConstants.EXTRA_CONVERSATION_ID. onCreate reads it back under the
     * same key, falling back to null only when the bundle lacks that key.
     */
    public static ComposeMessageFragment newInstance(String conversationId) {
        ComposeMessageFragment composeFragment = new ComposeMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ChatConstants.EXTRA_CONVERSATION_ID, conversationId);
        composeFragment.setArguments(bundle);
        return composeFragment;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPresenter(new ConversationPresenter(ChatFactory.createChatRepository(getContext()), getArguments().getString(ChatConstants.EXTRA_CONVERSATION_ID, null)));
        setHasOptionsMenu(true);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View inflate = layoutInflater.inflate(R.layout.compose_message, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view_conversations);
        this.helperText = (TextView) inflate.findViewById(R.id.helper_text);
        this.unblockButton = (Button) inflate.findViewById(R.id.unblock_peer);
        this.deletedButton = (Button) inflate.findViewById(R.id.is_deleted);
        this.composerBar = (RelativeLayout) inflate.findViewById(R.id.composer_bar);
        this.sendButton = (ImageButton) inflate.findViewById(R.id.send_button);
        this.textEditor = (EditText) inflate.findViewById(R.id.text_editor);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A reverse layout puts adapter position 0 at the bottom of the list, which is why the
        // send listener scrolls to position 0 after sending.
        this.layoutManager.setReverseLayout(true);
        this.adapter = new MessageListAdapter(this.presenter, getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // The callbacks are set after the adapter is attached. Both point back to this fragment,
        // and the long-click one drives onMessageLongClick.
        this.adapter.clickListener = this;
        this.adapter.longClickListener = this;
        return inflate;
    }

    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getString(R.string.please_wait));
        // Each listener gets this fragment and looks up the presenter only when it fires, so the
        // presenter set in onCreate is already in place.
        this.sendButton.setOnClickListener(new ComposeSendClickListener(this));
        this.textEditor.addTextChangedListener(new ComposeTextWatcher(this));
        this.unblockButton.setOnClickListener(new ComposeUnblockClickListener(this));
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final void onPause() {
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onMessageLongClick(int i) {
        // Position i indexes the adapter's message list directly, so it must be a valid adapter
        // position. The dialog offers a single entry, copy text, and is titled with the message
        // text. MessageCopyItemClickListener handles the pick.
        Message message = this.adapter.messages.get(i);
        String[] strArr = new String[]{getString(R.string.copy_message_text)};
        ChooserDialog chooserDialog = new ChooserDialog(getActivity(), strArr, message.getText());
        chooserDialog.setItemClickListener(new MessageCopyItemClickListener(this, message, chooserDialog));
        chooserDialog.show();
        return false;
    }

    /**
     * The hidden view is INVISIBLE, so it keeps its layout space.
     */
    public final void showEmptyState(boolean isEmpty) {
        // True shows the helper text and hides the list, and false does the reverse, so exactly
        // one of the two is visible after any call.
        if (isEmpty) {
            this.helperText.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        this.helperText.setVisibility(View.INVISIBLE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    public final void showUnblockButton(boolean show) {
        if (show) {
            this.unblockButton.setVisibility(View.VISIBLE);
        } else {
            this.unblockButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void showDeletedButton(boolean show) {
        if (show) {
            this.deletedButton.setVisibility(View.VISIBLE);
            // The button is shown disabled, so it only displays state. Hiding it does not
            // re-enable it.
            this.deletedButton.setEnabled(false);
        } else {
            this.deletedButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void showComposerBar(boolean show) {
        if (show) {
            this.composerBar.setVisibility(View.VISIBLE);
        } else {
            this.composerBar.setVisibility(View.INVISIBLE);
        }
    }
}
