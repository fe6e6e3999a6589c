/*
 * RecyclerView adapter that renders a MessageList, one message_list_item row per message, through
 * MessageViewHolder. For each row, onBindViewHolder sets the time text, the body or a placeholder,
 * left or right alignment, a status icon for own messages and a Persian-calendar date header. The
 * header shows only when the next message in the list is on a different local day, or when there
 * is no next message. So each day's header sits on that day's last row in list order. The messages
 * list and the listener fields are public and assigned from outside; a null list shows no rows.
 */
package ir.briravik.chat.presentation.adapter;

import af.briravik.R;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.briravik.chat.data.model.MessageList;
import ir.briravik.chat.presentation.conversation.ConversationPresenter;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.util.calendar.PersianDate;
import ir.briravik.util.calendar.PersianDateFormatter;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public final class MessageListAdapter extends Adapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Read by position on every bind. Its lastId is also compared against each own message's UUID
     * time to choose between the sent and delivered icons.
     */
    public MessageList messages;
    public MessageClickListener clickListener;
    public MessageLongClickListener longClickListener;
    /**
     * Used for DateUtils formatting and by MessageViewHolder for its toast.
     */
    final Context context;
    private final ConversationPresenter presenter;

    public MessageListAdapter(ConversationPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new MessageViewHolder(this, view);
    }

    @Override
    public final int getItemViewType(int position) {
        // The single layout id doubles as the view type that onCreateViewHolder inflates.
        return R.layout.message_list_item;
    }

    @Override
    public final int getItemCount() {
        return this.messages != null ? this.messages.size() : 0;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        // sentAt is scaled down by 1000 and the result is used as milliseconds for formatting.
        long sentTime = this.messages.get(position).getSentAt() / 1000;
        new Time().set(sentTime);
        // Digits are converted to Persian after formatting.
        messageHolder.dateView.setText(NumberFormatUtils.toPersianDigits(DateUtils.formatDateTime(this.context, sentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL)));
        switch (this.messages.get(position).getType()) {
            case 1:
                messageHolder.contentText.setText(this.messages.get(position).getText());
                // The style is reset to normal because a recycled holder may still be italic from
                // the default branch.
                messageHolder.contentText.setTypeface(Typeface.create(messageHolder.contentText.getTypeface(), Typeface.NORMAL));
                break;
            // Only type 1 shows its own text. Every other type shows a fixed placeholder in italic
            // style.
            default:
                messageHolder.contentText.setText(R.string.not_supported_message);
                messageHolder.contentText.setTypeface(messageHolder.contentText.getTypeface(), Typeface.ITALIC);
                break;
        }
        if (this.messages.get(position).isFromMe()) {
            // The null check lets the layout omit balloon_view; alignment and status are set
            // either way.
            if (messageHolder.balloonView != null) {
                messageHolder.balloonView.setBackgroundResource(R.drawable.chat_bubble_right);
                messageHolder.balloonView.setPadding(DeviceInfo.dpToPx(6.0f), DeviceInfo.dpToPx(4.0f), DeviceInfo.dpToPx(6.0f), DeviceInfo.dpToPx(4.0f));
            }
            messageHolder.messageParent.setGravity(Gravity.RIGHT);
            long j = -1;
            long timestamp2 = -1;
            // Both values start at -1. A null or non-UUID id, or a UUID that is not time-based,
            // throws a RuntimeException that is swallowed here, leaving any value not yet read at
            // -1.
            try {
                j = UUID.fromString(this.messages.get(position).getId()).timestamp();
                timestamp2 = UUID.fromString(this.messages.lastId).timestamp();
            } catch (RuntimeException e) {
            }
            // Messages not from the server are pending. Otherwise, a message time of 500 with
            // lastId at 400 gives sent, and lastId at 600 gives delivered. If the message id
            // fails, both values are -1, so the result is delivered; if only lastId fails, -1 is
            // less than any valid time, so the result is sent.
            int statusRes = this.messages.get(position).isFromServer() ? timestamp2 < j ? R.drawable.ic_msg_sent : R.drawable.ic_msg_delivered : R.drawable.ic_msg_pending;
            // A blocked error overrides whichever status icon was chosen above.
            if (this.messages.get(position).getBlockedError()) {
                statusRes = R.drawable.ic_msg_error;
            }
            messageHolder.statusBox.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            messageHolder.statusIndicator.setImageResource(statusRes);
            messageHolder.statusIndicator.setVisibility(View.VISIBLE);
        } else {
            if (messageHolder.balloonView != null) {
                messageHolder.balloonView.setBackgroundResource(R.drawable.chat_bubble_left);
                messageHolder.balloonView.setPadding(DeviceInfo.dpToPx(6.0f), DeviceInfo.dpToPx(4.0f), DeviceInfo.dpToPx(6.0f), DeviceInfo.dpToPx(4.0f));
            }
            messageHolder.messageParent.setGravity(Gravity.LEFT);
            messageHolder.statusBox.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            // Other people's messages show no status icon.
            messageHolder.statusIndicator.setVisibility(View.GONE);
        }
        // The last position always gets a header, because it has no next message to compare with.
        if (!(position + 1 < this.messages.size() && dateEquals(this.messages.get(position).getSentAt(), this.messages.get(position + 1).getSentAt()))) {
            TextView textView = messageHolder.dateHeader;
            PersianDate calendar = PersianDateFormatter.toPersianDate(new Date(this.messages.get(position).getSentAt() / 1000));
            // The year is left out when the message is from the current Persian year.
            String longDateFormat = PersianDateFormatter.toPersianDate(new Date(System.currentTimeMillis())).year == calendar.year ? "%d %h" : "%d %h %Y";
            textView.setText(PersianDateFormatter.formatDate(longDateFormat, this.messages.get(position).getSentAt() / 1000));
            messageHolder.dateHeader.setVisibility(View.VISIBLE);
            // Returning early skips the hide call below, which applies only to rows that share a
            // day with the next message.
            return;
        }
        messageHolder.dateHeader.setVisibility(View.GONE);
    }

    /**
     * Tells whether two sentAt values fall on the same local calendar day. Each value is scaled to
     * milliseconds, shifted by the default zone's offset at that instant, and integer-divided by
     * DAY_IN_MILLIS. With a 12,600,000 ms offset, 19:00 and 21:00 UTC on day zero become
     * 81,000,000 and 88,200,000, which give quotients 0 and 1: different days.
     */
    private boolean dateEquals(long mls1, long mls2) {
        long sec1 = mls1 / 1000;
        long sec2 = mls2 / 1000;
        TimeZone timeZone = TimeZone.getDefault();
        Date date1 = new Date(sec1);
        Date date2 = new Date(sec2);
        if ((date1.getTime() + timeZone.getOffset(sec1)) / DateUtils.DAY_IN_MILLIS == (date2.getTime() + timeZone.getOffset(sec2)) / DateUtils.DAY_IN_MILLIS) {
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(View v) {
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
