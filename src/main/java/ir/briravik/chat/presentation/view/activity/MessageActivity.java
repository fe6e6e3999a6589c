package ir.briravik.chat.presentation.view.activity;

import af.briravik.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.briravik.chat.ChatConstants;
import ir.briravik.chat.service.ChatService;
import ir.briravik.chat.service.ChatServiceCallback;
import ir.briravik.chat.service.ChatServiceConnection;
import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.presentation.activity.ToolbarActivity;
import ir.briravik.chat.presentation.conversation.MessagePresenter;
import ir.briravik.chat.presentation.conversation.OpenPostSubscriber;
import ir.briravik.chat.presentation.conversation.ConversationMenuSubscriber;
import ir.briravik.chat.presentation.conversation.ConversationFlagsFunction;
import ir.briravik.chat.presentation.view.fragment.ComposeMessageFragment;
import ir.briravik.widget.toolbar.ActionItem;

/**
 * One conversation: the peer's name and the post title in the toolbar, the messages and composer
 * in a ComposeMessageFragment, and a block/unblock menu that ConversationMenuListener handles. The
 * conversation id comes in EXTRA_CONVERSATION_ID; for a chat started from a post it is the post
 * token, with the post's title and image in the extras.
 */
public class MessageActivity extends ToolbarActivity<MessagePresenter> implements ChatServiceCallback {

    /** While bound, ChatService leaves this conversation out of its notifications. */
    private final ChatServiceConnection<MessageActivity> connection = new ChatServiceConnection<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        String conversationId = getIntent().getStringExtra(ChatConstants.EXTRA_CONVERSATION_ID);
        setPresenter(new MessagePresenter(conversationId, ChatFactory.createChatRepository(this)));
        toolbar.setTitleRes(R.string.chat_user);
        // The post title in the toolbar opens the post.
        toolbar.titleView.setOnClickListener(this::openPost);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindService(new Intent(this, ChatService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        unbindService(connection);
        super.onStop();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
    }

    @Override
    public void attachService(ChatService service) {
        service.userId = presenter.conversationId;
    }

    public final void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public final void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    /**
     * Shows the conversation's messages and composer. The first call adds the fragment; later
     * calls, after the conversation was loaded or created, make it reload its messages and state.
     */
    public final void reset() {
        ComposeMessageFragment fragment = (ComposeMessageFragment) getSupportFragmentManager()
                .findFragmentById(R.id.chat_fragment_container);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_fragment_container, ComposeMessageFragment.newInstance(presenter.conversationId))
                    .commitNowAllowingStateLoss();
        } else if (fragment.presenter != null) {
            fragment.presenter.refreshMessages();
            fragment.presenter.refreshConversationState();
        }
    }

    @Override
    public ActionItem[] getMenuItems() {
        return new ActionItem[]{ActionItem.ACTION_MENU};
    }

    @Override
    public void onActionClick(ActionItem item) {
        if (item == ActionItem.ACTION_MENU) {
            presenter.chatManager.loadConversation(presenter.conversationId)
                    .flatMap(new ConversationFlagsFunction(presenter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConversationMenuSubscriber(presenter));
        }
    }

    private void openPost(View view) {
        presenter.chatManager.loadConversation(presenter.conversationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OpenPostSubscriber(presenter));
    }

    /**
     * 625 is the chat name screen MessagePresenter opens on "no_name". Without a name the chat
     * cannot be used, so the conversation closes unless a name was saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 625 && resultCode != RESULT_OK) {
            finish();
        }
    }
}
