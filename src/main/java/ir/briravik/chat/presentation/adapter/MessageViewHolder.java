/*
 * Holds the views of one message row for MessageListAdapter to fill on each bind; they are looked
 * up once in the constructor. Click handlers read the adapter's state at event time. Tapping the
 * status icon shows a blocked toast when that row's message has a blocked error. A long press on
 * the row is forwarded to the adapter's longClickListener with the current position, and returns
 * false when none is set.
 */
package ir.briravik.chat.presentation.adapter;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.briravik.widget.BriravikToast;

final class MessageViewHolder extends ViewHolder {
    final MessageListAdapter adapter;
    TextView contentText;
    ViewGroup content;
    ImageView statusIndicator;
    LinearLayout balloonView;
    TextView dateView;
    LinearLayout statusBox;
    LinearLayout messageParent;
    TextView dateHeader;

    MessageViewHolder(MessageListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        contentText = (TextView) view.findViewById(R.id.content_text);
        content = (ViewGroup) view.findViewById(R.id.content);
        statusIndicator = (ImageView) view.findViewById(R.id.status_indicator);
        balloonView = (LinearLayout) view.findViewById(R.id.balloon_view);
        dateView = (TextView) view.findViewById(R.id.date_view);
        statusBox = (LinearLayout) view.findViewById(R.id.status_box);
        messageParent = (LinearLayout) view.findViewById(R.id.message_view_parent);
        dateHeader = (TextView) view.findViewById(R.id.date_header);
        statusIndicator.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // getAdapterPosition returns -1 while the row is pending removal, so the check
                // keeps messages.get from receiving an invalid index.
                if (getAdapterPosition() >= 0 && MessageViewHolder.this.adapter.messages.get(getAdapterPosition()).getBlockedError()) {
                    BriravikToast.show(MessageViewHolder.this.adapter.context, R.string.chat_you_are_blocked);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (MessageViewHolder.this.adapter.clickListener != null) {
                    getAdapterPosition();
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View v) {
                if (MessageViewHolder.this.adapter.longClickListener != null) {
                    // The position is passed on as reported, and the listener's result decides
                    // whether the long press is consumed.
                    return MessageViewHolder.this.adapter.longClickListener.onMessageLongClick(getAdapterPosition());
                }
                return false;
            }
        });
    }
}
