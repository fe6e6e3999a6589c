/*
 * setItems replaces the whole row with one inflated card per post, in list order. Scrolling is
 * done by HorizontalScrollView itself. When the finger lifts or the gesture is cancelled,
 * onTouchEvent then starts a smooth scroll to the card whose left edge is closest to the current
 * scroll position.
 */
package ir.briravik.widget;

import af.briravik.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.post.FullPost;
import ir.briravik.util.ImageLoaderHelper;

import java.util.List;

/**
 * A horizontal row of post cards (thumbnail and title) that snaps to the nearest card when a
 * swipe ends. Tapping a card opens that post.
 */
public class HorizontalSnappingView extends HorizontalScrollView {

    private final LinearLayout itemContainer;

    public HorizontalSnappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(List<FullPost> posts) {
        // Each call starts from an empty row, so calling setItems again replaces the cards rather
        // than adding to them.
        itemContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final FullPost post : posts) {
            View card = inflater.inflate(R.layout.item_related_post, itemContainer, false);
            ((TextView) card.findViewById(R.id.title)).setText(post.getTitle());
            ImageLoaderHelper.INSTANCE.loadUrl(post.getThumbnailUrl(), (ImageView) card.findViewById(R.id.image));
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post's token opens it, with "related_posts" passed as the last argument
                    // of postIntent.
                    getContext().startActivity(DeepLinkIntents.postIntent(post.getToken(), null, null, "related_posts"));
                }
            });
            itemContainer.addView(card);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll view handles the event first, so the snap starts from the position it has
        // already reached.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            snapToNearestItem();
        }
        return handled;
    }

    private void snapToNearestItem() {
        int scrollX = getScrollX();
        // Stays 0 when there are no cards, so an empty row scrolls back to the start.
        int target = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            int left = itemContainer.getChildAt(i).getLeft();
            int distance = Math.abs(left - scrollX);
            // A strict comparison keeps the first card on a tie: at scroll 150, with cards at 0,
            // 100 and 200, the card at 100 wins over the card at 200.
            if (distance < bestDistance) {
                bestDistance = distance;
                target = left;
            }
        }
        smoothScrollTo(target, 0);
    }
}
