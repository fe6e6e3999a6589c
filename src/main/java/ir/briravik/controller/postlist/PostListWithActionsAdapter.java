/*
 * Binds post rows that show three action buttons and routes taps to the PostActionListener methods
 * a subclass implements: the first button to onPostChanged with the row's current position, the
 * second to onPostAdded and the third to onPostRemoved. Each bind fills the title, date and image,
 * styles the date bar for urgent or normal posts, sets a click that opens the post, and sizes the
 * row to the height read in the constructor. items must hold ManagedPost objects, because binding
 * casts each one.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.RelativeLayout;

import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.post.ManagedPost;
import ir.briravik.util.ImageLoaderHelper;

public abstract class PostListWithActionsAdapter extends PostListAdapter implements PostActionListener {
    /**
     * Row and selector height in pixels, taken from the same dimension used for the image height.
     */
    private int actionHeight;

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PostViewHolder holder1 = (PostViewHolder) holder;
        // Throws a ClassCastException if the item is not a ManagedPost.
        final ManagedPost post = (ManagedPost) super.items.get(position);

        holder1.action1.setImageResource(R.drawable.ic_action_cancel_card);
        // The click re-reads holder.getAdapterPosition() instead of using the bind-time position. The post passed
        // on is still the one bound here.
        holder1.action1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // -1 means the holder currently has no position
                if (holder.getAdapterPosition() != -1) {
                    onPostChanged(holder.getAdapterPosition(), post);
                }
            }
        });
        holder1.action2.setImageResource(R.drawable.ic_action_social_share_card);
        holder1.action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (holder.getAdapterPosition() != -1) {
                    onPostAdded(post);
                }
            }
        });
        holder1.action3.setImageResource(R.drawable.ic_action_contact);
        holder1.action3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (holder.getAdapterPosition() != -1) {
                    onPostRemoved(post);
                }
            }
        });

        holder1.title.setText(post.getTitle());
        holder1.date.setText(post.getTimeAgo(context.getResources()));
        // Both branches give the image the same height; only the content differs, either the
        // loaded thumbnail or a placeholder.
        String imageUrl = post.thumbnailUrl;
        if (imageUrl != null) {
            ImageLoaderHelper.INSTANCE.loadUrl(imageUrl, holder1.image);
            ((RelativeLayout.LayoutParams) holder1.image.getLayoutParams()).height =
                    (int) context.getResources().getDimension(R.dimen.post_list_body_dim_with_actions);
        } else {
            holder1.image.setImageResource(R.drawable.ic_post_no_image);
            ((RelativeLayout.LayoutParams) holder1.image.getLayoutParams()).height =
                    (int) context.getResources().getDimension(R.dimen.post_list_body_dim_with_actions);
        }

        // set date bar colors (normal or urgent)
        if (post.isLocalPush()) {
            // Local push posts replace the time-ago text set above with the urgent label. The else
            // branch sets the text again and resets background, shadow and color, so a recycled
            // view loses any urgent style.
            holder1.date.setText(R.string.urgent);
            holder1.date.setBackgroundResource(R.drawable.post_date_urgent_bg);
            holder1.date.setShadowLayer(0.5f, 0, 0, 0xAAA62626);
            holder1.date.setTextColor(0xffa62626);
        } else {
            holder1.date.setText(post.getTimeAgo(context.getResources()));
            holder1.date.setBackgroundResource(R.drawable.post_date_normal_bg);
            holder1.date.setShadowLayer(0, 0, 0, 0);
            holder1.date.setTextColor(0xff555555);
        }

        // Subclasses may replace this listener after calling super, because the last assignment
        // wins.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (holder.getAdapterPosition() != -1) {
                    Intent intent = DeepLinkIntents.postIntent(items.get(holder.getAdapterPosition()).getToken(),
                            null, null, "post_list");
                    Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                            view, 0, 0, view.getWidth(), view.getHeight()).toBundle();

                    ActivityCompat.startActivity(PostListWithActionsAdapter.this.activity, intent, bundle);
                }
            }
        });

        holder1.actions.setVisibility(View.VISIBLE);
        // A width of -1 is MATCH_PARENT, so the selector and the row take the full width and the
        // fixed action height; each view gets its own LayoutParams object.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, actionHeight);
        holder1.selector.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(-1, actionHeight);
        holder1.itemView.setLayoutParams(params);

        // Stores the token on the row view under the tag_id_post_token key, so code that holds
        // only the view can find its post.
        holder1.itemView.setTag(R.string.tag_id_post_token, post.getToken());
    }

    public PostListWithActionsAdapter(Activity activity, BaseListController listener) {
        super(activity, listener);
        // Read once here, then used by onBindViewHolder for every row.
        this.actionHeight = (int) activity.getResources().getDimension(R.dimen.post_list_body_dim_with_actions);
    }
}
