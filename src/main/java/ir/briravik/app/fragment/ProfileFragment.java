/*
 * Builds the profile menu screen and routes each row tap to a deep link, an info page, the login
 * flow or the city chooser. When chat is available and a cached ticket exists, onResume creates a
 * chat repository, checks unread state once and subscribes to chat bus events.
 * ProfileChatEventFilter keeps only the names in chatEvents, and ProfileChatObserver reruns
 * loadUnreadCount for each one. The check runs on a new thread, and ProfileUnreadObserver shows or
 * hides unreadBadge on the main thread. The bus subscription lives in disposables, which onPause
 * clears so the next onResume does not stack a second one.
 */
package ir.briravik.app.fragment;

import io.reactivex.Observable;

import af.briravik.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.briravik.AppConfig;
import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.ChooseCityDialogFragment;
import ir.briravik.app.BriravikApp;
import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.ChatStoreLoader;
import ir.briravik.chat.data.bus.ChatEventBus;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.location.Place;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FontUtils;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.util.PermissionUtils;
import ir.briravik.widget.BriravikToast;

public final class ProfileFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set only in onResume when chat is available; while it is null, loadUnreadCount does nothing.
	 */
	private ChatManager chatRepository;
	View unreadBadge;

	/**
	 * Chat bus event names that trigger an unread recount; ProfileChatEventFilter matches them
	 * exactly.
	 */
	String[] chatEvents = new String[]{"message_changed", "conversation_changed"};
	/**
	 * Cleared in onPause and disposed in onDestroy; once disposed, the composite disposes anything
	 * added afterwards instead of holding it.
	 */
	io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	public static ProfileFragment newInstance() {
		ProfileFragment fragment = new ProfileFragment();
		// The intent is limited to this app's package so that it resolves only to the app's own
		// deep-link handler; it is kept in BaseFragment's public intent field.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://profile/"));
		intent.setPackage("af.briravik");
		fragment.intent = intent;
		return fragment;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	@SuppressLint("StringFormatMatches")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView location = (TextView) view.findViewById(R.id.location);
		Place city = PlaceDataSource.getInstance().getStoredCity();
		// Without a stored city, the label keeps its layout text.
		if (city != null) location.setText(getString(R.string.side_menu_city__, city.getName()));
		view.findViewById(R.id.location_holder).setOnClickListener(this);
		view.findViewById(R.id.bookmark_holder).setOnClickListener(this);
		View businessHolder = view.findViewById(R.id.business_holder);
		businessHolder.setOnClickListener(this);
		// The business row shows only on Jelly Bean or later with the business flag on.
		businessHolder.setVisibility(DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN) && AppConfig.businessEnabled ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.my_posts_holder).setOnClickListener(this);
		View conversations = view.findViewById(R.id.conversations_holder);
		conversations.setOnClickListener(this);
		// Looked up before the chat check, so unreadBadge is set even when the conversations row
		// is hidden.
		unreadBadge = view.findViewById(R.id.chat_unread_badge_profile_fragment);
		if (!AppConfig.chatEnabled) {
			conversations.setVisibility(View.GONE);
		}
		view.findViewById(R.id.recent_holder).setOnClickListener(this);
		view.findViewById(R.id.support).setOnClickListener(this);
		view.findViewById(R.id.terms).setOnClickListener(this);
		View about = view.findViewById(R.id.about);
		about.setOnClickListener(this);
		// A long press shows the stored local meta version instead of opening the about page.
		about.setOnLongClickListener(new ProfileAboutLongClickListener(this));
		String version = "";
		PackageInfo info;
		// If reading the package info fails, the version stays empty and the about text still
		// renders.
		try {
			info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			if (info != null) {
				// The word beta in the version name is swapped for a localized form, and the
				// digits are converted to Persian digits below.
				version = info.versionName.replace("beta", "بتا");
				if (version == null) version = "";
			}
		} catch (Exception ignored) {
		}

		((TextView) view.findViewById(R.id.aboutText)).setText(NumberFormatUtils
				.toPersianDigits(getActivity().getString(R.string.side_menu_about_, version)));
		// Each icon view gets its glyph string from resources through FontUtils.
		FontUtils.setPersianText(view.findViewById(R.id.pinIcon), getActivity().getString(R.string.ico_location));
		FontUtils.setPersianText(view.findViewById(R.id.bookmarkIcon), getActivity().getString(R.string.ico_bookmark));
		FontUtils.setPersianText(view.findViewById(R.id.businessIcon), getActivity().getString(R.string.ico_biz));
		FontUtils.setPersianText(view.findViewById(R.id.myPostsIcon), getActivity().getString(R.string.ico_account));
		FontUtils.setPersianText(view.findViewById(R.id.supportIcon), getActivity().getString(R.string.ico_support));
		FontUtils.setPersianText(view.findViewById(R.id.termsIcon), getActivity().getString(R.string.ico_hammer));
		FontUtils.setPersianText(view.findViewById(R.id.aboutIcon), getActivity().getString(R.string.ico_info));
		FontUtils.setPersianText(view.findViewById(R.id.conversationsIcon), getActivity().getString(R.string.ico_conversation));
		FontUtils.setPersianText(view.findViewById(R.id.recentIcon), getActivity().getString(R.string.ico_recent));
	}

	/**
	 * Runs ChatStoreLoader over the repository's store on a new thread and hands its Boolean
	 * result to ProfileUnreadObserver on the main thread; it does nothing before onResume has
	 * created a repository.
	 */
	final void loadUnreadCount() {
		if (chatRepository != null) {
			Observable.fromCallable(new ChatStoreLoader(chatRepository.store))
					.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new ProfileUnreadObserver(this));
		}
	}

	@Override public void onResume() {
		super.onResume();
		// Chat needs the feature flag, Jelly Bean or later and a non-empty cached ticket. The
		// repository is rebuilt on every resume, the badge is refreshed once right away, and the
		// bus subscription is made again because onPause cleared the previous one.
		if (AppConfig.chatEnabled && DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			AuthManager.getSession();
			if (!TextUtils.isEmpty(AuthSession.getCachedTicket(AuthManager.getPrefs()))) {
				chatRepository = ChatFactory.createChatRepository(getActivity());
				loadUnreadCount();
				ChatEventBus.getInstance()
						.events
						.filter(new ProfileChatEventFilter(this))
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(new ProfileChatObserver(this));
			}
		}
	}

	@Override public void onPause() {
		super.onPause();
		// Unlike dispose, clear leaves the composite usable for the subscription that onResume
		// adds next.
		disposables.clear();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Final teardown: disposes whatever the composite still holds.
		disposables.dispose();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here because setTitle casts getActivity to ToolbarActivity, which needs
		// the fragment to be attached.
		setTitle(R.string.my_briravik);
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView("/profile/");
	}

	/**
	 * Toggleable hooks: this screen never reports ready and ignores refresh.
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	@Override public void onRefresh() {
	}

	@Override public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.conversations_holder:
				// Same gate as onResume, minus the ticket check; otherwise a toast says chat is
				// disabled.
				if (AppConfig.chatEnabled && DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
					intent = DeepLinkIntents.loginIntent(9005, "chat");
					getActivity().startActivity(intent);
				} else {
					BriravikToast.show(getContext(), R.string.chat_disabled);
				}
				break;
			case R.id.my_posts_holder:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://my_posts/"));
				intent.setPackage("af.briravik");
				getActivity().startActivity(intent);
				break;
			case R.id.business_holder:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://business_section/?ref=" + "profile"));
				intent.setPackage("af.briravik");
				getActivity().startActivity(intent);
				break;
			case R.id.bookmark_holder:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://bookmarks/"));
				intent.setPackage("af.briravik");
				getActivity().startActivity(intent);
				break;
			case R.id.recent_holder:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://recent_posts/"));
				intent.setPackage("af.briravik");
				getActivity().startActivity(intent);
				break;
			case R.id.location_holder:
				// The permission dialog appears only when fine location is not granted and the
				// lctnperm preference, which defaults to true, is still set. Its dismiss listener
				// then opens the city chooser, so both branches end at ChooseCityDialogFragment
				// with code 1021.
				if (!PermissionUtils.hasPermission(v.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
						&& BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getBoolean("lctnperm", true)) {

					MultiButtonDialog loctionPermDialog = PermissionUtils
							.createPermissionDialog(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 202, R.string.permission_location_explanation);
					loctionPermDialog.setOnDismissListener(new ProfileCityDismissListener(this));
					loctionPermDialog.show();
				} else {
					ChooseCityDialogFragment fragment = ChooseCityDialogFragment.newInstance(1021);
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(fragment, "ChooseCityDialogFragment");
					ft.commitAllowingStateLoss();
				}
				break;
			// Each of the three info rows opens an info intent keyed by its own name.
			case R.id.support:
				getActivity().startActivity(DeepLinkIntents.infoIntent("support"));
				break;
			case R.id.terms:
				getActivity().startActivity(DeepLinkIntents.infoIntent("terms"));
				break;
			case R.id.about:
				getActivity().startActivity(DeepLinkIntents.infoIntent("about"));
				break;
		}
	}
}
