/*
 * RecyclerView adapter that shows a list of Conversation objects, one conversation_list_item row
 * each, through ConversationViewHolder. The public conversations list and the two listener fields
 * are set from outside. A null list shows zero rows, and the holder reads the listeners when a row
 * is tapped. For each row, onBindViewHolder fills the last message, owner name, title, a
 * Persian-calendar relative time, the unread badge, the avatar and a blocked, expired or deleted
 * banner.
 */
package ir.briravik.chat.presentation.adapter;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.conversation.MessageListPresenter;
import ir.briravik.util.ImageLoaderHelper;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.util.calendar.PersianDate;
import ir.briravik.util.calendar.PersianDateFormatter;

import java.util.ArrayList;
import java.util.Date;

public final class ConversationListAdapter extends Adapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Backing list, read directly by position on every bind; null counts as empty.
     */
    public ArrayList<Conversation> conversations;
    /**
     * ConversationViewHolder reads this on each tap; while it is null, taps do nothing.
     */
    public ItemClickListener listener;
    public ItemLongClickListener longClickListener;
    private final MessageListPresenter presenter;

    public ConversationListAdapter(MessageListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id, so it can be inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ConversationViewHolder(this, view);
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row uses one layout, and its id doubles as the view type that onCreateViewHolder
        // inflates.
        return R.layout.conversation_list_item;
    }

    @Override
    public final int getItemCount() {
        return this.conversations != null ? this.conversations.size() : 0;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, final int position) {
        final ConversationViewHolder conversationHolder = (ConversationViewHolder) holder;
        conversationHolder.lastMessageText.setText(this.conversations.get(position).lastMessage.getText());
        // TextUtils.isEmpty covers both null and empty names, and either case falls back to the
        // chat_user string.
        if (!TextUtils.isEmpty(this.conversations.get(position).peer.name)) {
            conversationHolder.ownerText.setText(this.conversations.get(position).peer.name);
        } else {
            conversationHolder.ownerText.setText(R.string.chat_user);
        }
        long timestamp = this.conversations.get(position).lastMessage.getSentAt();
        TextView textView = conversationHolder.timeText;
        // The result is passed to Date as milliseconds, so sentAt is taken to be 1000 times finer
        // than a millisecond.
        long j = timestamp / 1000;
        PersianDate calendar = PersianDateFormatter.toPersianDate(new Date(j));
        PersianDate now = PersianDateFormatter.toPersianDate(new Date(System.currentTimeMillis()));
        // A different year gives %y/%m/%d, and a month gap of two or more gives %d %h. A gap of
        // one month counts the elapsed days using PERSIAN_MONTH_DAYS[calendar.month]: if that
        // entry is 30, day 28 seen on day 3 gives 3 + 30 - 28 = 5, which is under 7, so %w. In the
        // same month, a different day gives %w and the same day gives %t; a negative month gap
        // also reaches this day test.
        String str = now.year != calendar.year ? "%y/%m/%d" : now.month - calendar.month >= 2 ? "%d %h" : now.month - calendar.month == 1 ? ((now.day + PersianDateFormatter.PERSIAN_MONTH_DAYS[calendar.month]) - calendar.day >= 7 ? "%d %h" : "%w") : now.day != calendar.day ? "%w" : "%t";
        // The same millisecond value is formatted first, and only then are its digits turned into
        // Persian ones.
        textView.setText(NumberFormatUtils.toPersianDigits(PersianDateFormatter.formatDate(str, j)));
        conversationHolder.titleText.setText(this.conversations.get(position).metadata.title);
        conversationHolder.unreadText.setVisibility(this.conversations.get(position).unread ? View.VISIBLE : View.GONE);
        String avatarURL = this.conversations.get(position).metadata.thumbnail;
        // A null or empty thumbnail loads the no-image placeholder instead of a URL.
        if (avatarURL == null || avatarURL.equals("")) {
            ImageLoaderHelper.INSTANCE.loadNoImage(conversationHolder.avatar);
        } else {
            ImageLoaderHelper.INSTANCE.loadUrl(avatarURL, conversationHolder.avatar);
        }
        // blockedError wins over status; status is checked only when it is false, and any status
        // other than active or expired is shown as deleted. Every branch sets both banner views,
        // and the colour where the banner is shown, because recycled holders would otherwise keep
        // the previous row's state.
        if (this.conversations.get(position).blockedError) {
            conversationHolder.blockedText.setText(R.string.conversation_list_blocked);
            conversationHolder.blockedTint.setVisibility(View.VISIBLE);
            conversationHolder.blockedText.setTextColor(conversationHolder.itemView.getResources().getColor(R.color.red_high));
            conversationHolder.blockedText.setVisibility(View.VISIBLE);
        } else if (!this.conversations.get(position).status.equals("active")) {
            if (this.conversations.get(position).status.equals("expired")) {
                conversationHolder.blockedText.setText(R.string.conversation_list_expired);
                conversationHolder.blockedText.setVisibility(View.VISIBLE);
                conversationHolder.blockedText.setTextColor(conversationHolder.itemView.getResources().getColor(R.color.chat_conversation_list_gray));
                conversationHolder.blockedTint.setVisibility(View.GONE);
            } else {
                conversationHolder.blockedText.setText(R.string.conversation_list_deleted);
                conversationHolder.blockedText.setVisibility(View.VISIBLE);
                conversationHolder.blockedText.setTextColor(conversationHolder.itemView.getResources().getColor(R.color.chat_conversation_list_gray));
                conversationHolder.blockedTint.setVisibility(View.GONE);
            }
        } else {
            conversationHolder.blockedTint.setVisibility(View.GONE);
            conversationHolder.blockedText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
