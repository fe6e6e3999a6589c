package ir.briravik.chat.presentation.view.activity;

import af.briravik.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.briravik.chat.ChatConstants;
import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.presentation.activity.ToolbarActivity;
import ir.briravik.chat.presentation.conversation.ConversationListPresenter;
import ir.briravik.chat.presentation.conversation.ChatSettingsMenuSubscriber;
import ir.briravik.chat.presentation.view.fragment.ConversationListFragment;
import ir.briravik.chat.service.ChatService;
import ir.briravik.widget.toolbar.ActionItem;

/**
 * The chat inbox: four tabs of conversations (as buyer, as seller, all, blocked), the connection
 * state as title, and the chat settings menu. ChatSettingsMenuListener handles that menu.
 */
public class ConversationListActivity extends ToolbarActivity<ConversationListPresenter> {
    /**
     * Tab titles, in the order of ConversationListFragment's "ept" values.
     */
    private static final int[] TAB_TITLES = {R.string.chat_tab_buyer, R.string.chat_tab_seller,
            R.string.chat_tab_all, R.string.chat_tab_blocked};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        toolbar.setTitleRes(R.string.briravik_chat);
        setPresenter(new ConversationListPresenter(ChatFactory.createChatRepository(this)));
        // Opened from the chat notification: the conversations it showed are now seen.
        if (getIntent().getBooleanExtra(ChatConstants.EXTRA_REMOVE_NOTIFICATIONS, false)) {
            ChatService.clearCache();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
    }

    public final void setTitleRes(int resId) {
        toolbar.setTitleRes(resId);
    }

    @Override
    public ActionItem[] getMenuItems() {
        return new ActionItem[]{ActionItem.ACTION_MENU};
    }

    @Override
    public void onActionClick(ActionItem item) {
        if (item == ActionItem.ACTION_MENU) {
            // The menu shows the current chat settings, so they are read first.
            presenter.repository.getChats()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ChatSettingsMenuSubscriber(presenter));
        }
    }

    /**
     * 625 is the chat name screen ConversationListEventSubscriber opens on "no_name". Without a name
     * the chat cannot be used, so the list closes unless a name was saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 625 && resultCode != RESULT_OK) {
            finish();
        }
    }

    final class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return ConversationListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
