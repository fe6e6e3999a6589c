/*
 * Drives a toolbar layout inside a root view: it looks up the navigation, logo, title, subtitle
 * and fade views once, builds action buttons from ActionItem constants into a horizontal
 * container, and routes their clicks to actionListener. setStyle chooses a mode through
 * setToolbarMode, setSubtitle resizes the title around an optional subtitle, and setAlpha blends
 * the bar background against the fade view for fading. The actionViews map records which items
 * were already added and is used again by setActionIcon.
 */
package ir.briravik.widget.toolbar;

import af.briravik.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.briravik.util.FontUtils;

import java.util.HashMap;

public final class ToolbarController {

	private ImageView navImage;
	private ImageView logoImage;
	public TextView titleView;
	private TextView subtitleView;

	private final FragmentActivity activity;
	private final View rootView;
	private final LinearLayout actionsContainer;
	/**
	 * Keyed by action so each one is added at most once and its view can be found later.
	 */
	private final HashMap<ActionItem, View> actionViews;
	public View fadeBackground;
    /**
     * Must be non-null before any action view is clicked, since the click handler calls it without
     * a check.
     */
    public ActionItemListener actionListener;

    public ToolbarController(FragmentActivity activity,
                              View rootView) {
		super();
		this.activity = activity;
		this.rootView = rootView;

		// The root layout must contain all of these ids, because later methods use these views
		// without null checks.
		this.navImage = (ImageView) this.rootView.findViewById(R.id.nav);
		this.logoImage = (ImageView) this.rootView.findViewById(R.id.logo);
		this.titleView = (TextView) this.rootView.findViewById(R.id.textView1);
		this.subtitleView = (TextView) this.rootView.findViewById(R.id.textView2);

		this.fadeBackground = this.rootView.findViewById(R.id.fade_bg);

		this.actionViews = new HashMap<ActionItem, View>();

		this.actionsContainer = (LinearLayout) this.rootView
				.findViewById(R.id.actions_container);

		navImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolbarController.this.activity.onBackPressed();
			}
		});

	}

	/**
	 * A null array is ignored, and items already present in actionViews are skipped, so calling
	 * this again only appends new actions in array order.
	 */
	public final void addActions(ActionItem[] actionItems) {
		if (actionItems == null)
			return;
		for (final ActionItem actionItem : actionItems) {
			if (this.actionViews.containsKey(actionItem)) {
				continue;
			}// Prevent adding duplicate items.
			final Context context = this.activity;
			View itemView;
			Resources resources = context.getResources();

			// Text items become weighted TextViews with an optional trailing icon; all others
			// become fixed-size ImageViews.
			if (actionItem.showAsText) {
				TextView textView = new TextView(context);
				textView.setBackgroundResource(R.drawable.list_selector_holo_light);
				textView.setSingleLine(true);
                if (actionItem.iconRes != 0) {
                    Drawable icon = resources.getDrawable(actionItem.iconRes);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }

				textView.setText(actionItem.titleRes);

				int padding = (int) resources.getDimension(R.dimen.toolbar_item_text_padding);
				textView.setPadding(padding, padding, padding, padding);
                textView.setBackgroundResource(R.drawable.actionbar_item);
                // White text with an alpha of 0xcc, so it is slightly translucent.
                textView.setTextColor(0xccffffff);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.toolbar_item_text_size));
				LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        (int) resources.getDimension(R.dimen.toolbar_item_height));
				// With a wrap-content width, a weight of 1 shares the leftover row width among the
				// text items.
				layoutParams.weight = 1;
				textView.setLayoutParams(layoutParams);
				actionItem.view = textView;

				FontUtils.applyDefaultFont(actionItem.view);

			} else {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.actionbar_item);
				imageView.setImageResource(actionItem.iconRes);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				// Every icon item except the more-menu one shows its title as a toast on long
				// press, placed near the top-left and offset 64dp from the top.
				if (actionItem.titleRes != R.string.actionbar_more_menu) {
					imageView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							int offsetFromTop = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 64,
									context.getResources()
											.getDisplayMetrics());
							Toast toast = Toast.makeText(context,
									actionItem.titleRes, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP | Gravity.LEFT, 16, offsetFromTop);
							toast.show();
							return true;
						}
					});
				}
				LayoutParams layoutParams = new LayoutParams(
						(int) resources.getDimension(R.dimen.toolbar_item_width),
						(int) resources.getDimension(R.dimen.toolbar_item_height));
				imageView.setLayoutParams(layoutParams);

				actionItem.view = imageView;
			}
			itemView = actionItem.view;
			itemView.setClickable(true);
			itemView.setId(actionItem.itemId);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read when the click happens, so it may be assigned after
					// actions are added.
					actionListener.onActionClick(actionItem);
				}
			});

			this.actionsContainer.addView(itemView);
			this.actionViews.put(actionItem, itemView);
		}
	}

	// Shows either the logo or the back navigation button next to the title.
	public final void setToolbarMode(int mode) {

		// Both views must sit in a RelativeLayout. The rules are added on top of existing ones,
		// and any other mode value leaves the views unchanged.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.titleView
				.getLayoutParams();
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.subtitleView
				.getLayoutParams();

		if (mode == ToolbarMode.WITH_LOGO) {
			this.navImage.setVisibility(View.GONE);
			this.logoImage.setVisibility(View.VISIBLE);
			this.titleView.setVisibility(View.VISIBLE);
			params1.addRule(RelativeLayout.LEFT_OF, R.id.logo);
		} else if (mode == ToolbarMode.WITH_NAVIGATION) {
			this.navImage.setVisibility(View.VISIBLE);
			this.navImage.setBackgroundResource(R.drawable.actionbar_item);
			this.logoImage.setVisibility(View.GONE);
			this.titleView.setVisibility(View.VISIBLE);
			params1.addRule(RelativeLayout.LEFT_OF, R.id.nav);
			params2.addRule(RelativeLayout.LEFT_OF, R.id.nav);
		}
	}

	/**
	 * PRIMARY shows the logo, while DEFAULT and OVERLAY show the back button. Any other style
	 * hides both, and PLAIN also makes the background transparent.
	 */
	public final void setStyle(int style) {
		if (style == ToolbarStyle.PRIMARY) {
			setToolbarMode(ToolbarMode.WITH_LOGO);
		} else if (style == ToolbarStyle.DEFAULT || style == ToolbarStyle.OVERLAY) {
			setToolbarMode(ToolbarMode.WITH_NAVIGATION);
		} else {
			this.navImage.setVisibility(View.GONE);
			this.logoImage.setVisibility(View.GONE);
			if (style == ToolbarStyle.PLAIN) {
				this.rootView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public final void setTitle(CharSequence title) {
		this.titleView.setText(title);
	}

	/**
	 * An empty or null subtitle hides the subtitle view, uses the large title size and centres the
	 * title vertically. Otherwise the small size is used, and a value of 0 in addRule removes the
	 * centring rule.
	 */
	public final void setSubtitle(String title) {
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.titleView
				.getLayoutParams();
		this.subtitleView.setText(title);
		if (TextUtils.isEmpty(title)) {
			this.titleView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					this.activity.getResources().getDimensionPixelSize(
							R.dimen.action_bar_title_text_size));
			this.subtitleView.setVisibility(View.GONE);
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			this.titleView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					this.activity.getResources().getDimensionPixelSize(
							R.dimen.action_bar_title_text_small_size));
			this.subtitleView.setVisibility(View.VISIBLE);
			params1.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		}
	}

	public final void setTitleRes(int resId) {
		this.titleView.setText(resId);
	}

	// Item has already been added.
	public final void setActionIcon(ActionItem actionItem, int iconRes) {
		// Only valid for actions added as icon buttons, because the stored view is cast to
		// ImageView; text actions would raise ClassCastException, and items not yet added are
		// ignored.
		if (this.actionViews.get(actionItem) != null) {
			((ImageView) this.actionViews.get(actionItem))
					.setImageResource(iconRes);
		}
	}

	/**
	 * Values above 255 are ignored. The fade view's alpha is max(0, 255 - 2*alpha)/255, so 0 gives
	 * 1.0, 64 gives 127/255, about 0.5, and 128 or more gives 0, meaning the fade disappears twice
	 * as fast as the bar appears.
	 */
	public final void setAlpha(int alpha) {
		if (alpha <= 255) {
			int color = this.activity.getResources().getColor(
					R.color.red_high);
			// Keeps the RGB channels of the resource color and swaps in the given alpha.
			this.rootView.setBackgroundColor(Color.argb(alpha, (color >> 16) & 255, (color >> 8) & 255,
					color & 255));
			
			// View.setAlpha exists only from Honeycomb, so older devices keep the fade view at its
			// current opacity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				float v = 255f - 2f*(float)alpha > 0 ? 255f - 2f*(float)alpha
						: 0;
				this.fadeBackground.setAlpha(v / 255f);
			}
		}
	}

	/**
	 * Starts with a fully transparent bar and a fully opaque fade view, which is then made
	 * visible.
	 */
	public final void show() {
		setAlpha(0);
		this.fadeBackground.setVisibility(View.VISIBLE);
	}
}
