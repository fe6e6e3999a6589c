/*
 * Opens a post's page when its row in the own-posts list is tapped, and records the tap for
 * analytics. The click does nothing unless the post has a token or a management token; both are
 * passed to the post intent with the my_posts source tag.
 */
package ir.briravik.controller.postlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.post.ManagedPost;

final class PostClickListener implements View.OnClickListener {
    final MyPostListController outerController;
    final ManagedPost post;
    final int position;

    PostClickListener(final MyPostListController outerController, final ManagedPost post, final int position) {
        this.outerController = outerController;
        this.post = post;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        if (!TextUtils.isEmpty(post.getToken()) ||
                !TextUtils.isEmpty(post.managementToken)) {
            final Intent intent = DeepLinkIntents.postIntent(post.getToken(), post.managementToken, null, "my_posts");
            // The scale-up animation grows from the tapped row's own bounds, starting at its
            // top-left corner and using its full width and height.
            final Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
            ActivityCompat.startActivity(outerController.activity2, intent, bundle);

            final String token = post.getToken();
            // position is the adapter index captured when the row was bound, and it is the value
            // analytics records.
            final int index = position;

            AnalyticsManager.getInstance().track(new EventBuilder()
                            .put("post_token", token)
                            .put("post_index_in_post_list", Integer.valueOf(index))
                            .put("source_view", "my_posts")
                            .setAction("action_click_post")
            );
        }
    }
}
