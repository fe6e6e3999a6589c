/*
 * Holds the views of one conversation row for ConversationListAdapter to fill on each bind; they
 * are looked up once in the constructor. Taps and long presses on the whole row are forwarded to
 * the adapter's listener fields together with getAdapterPosition. Those fields are read at event
 * time, so listeners assigned after the holder is created still apply. With no listener, a tap
 * does nothing and a long press returns false, leaving it unconsumed.
 */
package ir.briravik.chat.presentation.adapter;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ConversationViewHolder extends ViewHolder {
    final ConversationListAdapter adapter;
    TextView blockedText;
    View blockedTint;
    TextView ownerText;
    TextView titleText;
    TextView lastMessageText;
    TextView timeText;
    ImageView avatar;
    TextView unreadText;

    ConversationViewHolder(ConversationListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.blockedText = (TextView) itemView.findViewById(R.id.textView_blocked);
        this.blockedTint = itemView.findViewById(R.id.blocked_tint_view);
        this.ownerText = (TextView) itemView.findViewById(R.id.conversation_post_owner);
        this.titleText = (TextView) itemView.findViewById(R.id.conversation_post_title);
        this.lastMessageText = (TextView) itemView.findViewById(R.id.conversation_last_message);
        this.timeText = (TextView) itemView.findViewById(R.id.message_time);
        this.avatar = (ImageView) itemView.findViewById(R.id.conversation_list_item_avatar);
        this.unreadText = (TextView) itemView.findViewById(R.id.textView_unread);
        itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (ConversationViewHolder.this.adapter.listener != null) {
                    // The position is passed on as reported, and RecyclerView reports NO_POSITION
                    // (-1) while the row is pending removal.
                    ConversationViewHolder.this.adapter.listener.onItemClick(getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View v) {
                if (ConversationViewHolder.this.adapter.longClickListener != null) {
                    // Returning the listener's result lets it decide whether the long press is
                    // consumed.
                    return ConversationViewHolder.this.adapter.longClickListener.onItemLongClick(getAdapterPosition());
                }
                return false;
            }
        });
    }
}
