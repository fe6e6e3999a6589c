/*
 * Sends each tracked app event to Google Analytics and to Crashlytics Answers. Screen views and
 * button presses also go to a com.facebook.a.j logger on API 15 and above. The constructor builds
 * the shared static Google Analytics tracker and sends an appStart event. An instance must
 * therefore exist before any static track method runs; until then tracker is null and those
 * methods throw NullPointerException.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.briravik.util.DeviceInfo;

public final class AnalyticsTracker {

	/**
	 * All static methods share this field. Each constructor call replaces it, so the most recently
	 * created instance's tracker is the one used.
	 */
	static Tracker tracker;

	public AnalyticsTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(BriravikApp.getInstance());
		analytics.setDryRun(false);
		tracker = analytics.newTracker(R.xml.global_tracker);
		tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("appStart").setLabel("start").build());
		tracker.enableAdvertisingIdCollection(true);
	}

	public static void trackScreenView(String path) {
		tracker.setScreenName(path);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName(path));
		// The extra logging runs only on API 15 (ICE_CREAM_SANDWICH_MR1) and above. Older devices
		// report only to the first two backends.
		if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			com.facebook.a.j logger = com.facebook.a.j.a((Context) BriravikApp.getInstance());
			Bundle p = new Bundle();
			p.putString("fb_content_id", path);
			p.putString("fb_content_type", "page_view");
			logger.a("fb_mobile_content_view", p);
		}
	}

	public static void trackButtonPress(String label) {
		tracker.send(new HitBuilders.EventBuilder().setCategory("UI").setAction("button_press").setLabel(label).build());
		Answers.getInstance().logCustom(new CustomEvent("UI").putCustomAttribute("action", "button_press").putCustomAttribute("label", label));
		if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			com.facebook.a.j logger = com.facebook.a.j.a((Context) BriravikApp.getInstance());
			Bundle p = new Bundle();
			p.putString("fb_content_id", label);
			p.putString("fb_content_type", "button_press");
			logger.a("fb_mobile_content_view", p);
		}
	}

	public static void trackEvent(String category, String action, String label) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		// Answers receives the action as the attribute key and the label as its value. For
		// example, trackEvent("post", "share", "x") adds the attribute share=x.
		Answers.getInstance().logCustom(new CustomEvent(category).putCustomAttribute("event", category).putCustomAttribute(action, label));
	}

	public static void trackPurchase(String category, String actionCode, String postToken, Boolean success) {
		// Inside the fixed category "purchase", the caller's category becomes the Google Analytics
		// action and actionCode becomes the label.
		tracker.send(new HitBuilders.EventBuilder().setCategory("purchase").setAction(category).setLabel(actionCode).build());
		Answers.getInstance().logCustom(new CustomEvent("purchase").putCustomAttribute(category, actionCode));
		// A PurchaseEvent is logged only when both the post token and the outcome are known.
		// Otherwise only the custom event above is sent.
		if (postToken != null && success != null) {
			Answers.getInstance().logPurchase(new PurchaseEvent().putItemId(postToken).putCustomAttribute(category, actionCode).putSuccess(success));
		}
	}
}
