/*
 * Hosts the main tabbed screen: a pager of TabFragments, each with its own child fragment stack in
 * R.id.content_frame, driven by a FixedTabBar. Startup stops if MetaUpdater announces a new
 * version. Otherwise it makes sure a city is stored, either by taking the first place in range or
 * by showing a city dialog and skipping the rest of setup. After the first layout pass, the pager
 * jumps to currentPage and any deep link in the intent is opened; onNewIntent repeats the link
 * handling for later intents. currentPage, updated in onPageSelected, tells showTabFragment,
 * onBackPressed and onActivityResult which tab's stack to use.
 */
package ir.briravik.app;

import af.briravik.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.onesignal.as;
import com.onesignal.aw;

import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.app.fragment.BaseFragment;
import ir.briravik.app.fragment.BookmarksFragment;
import ir.briravik.app.fragment.CategoriesFragment;
import ir.briravik.app.fragment.MyPostsFragment;
import ir.briravik.app.fragment.PostListFragment;
import ir.briravik.app.fragment.ProfileFragment;
import ir.briravik.app.fragment.RecentPostsFragment;
import ir.briravik.app.fragment.TabFragment;
import ir.briravik.app.fragment.WebViewFragment;
import ir.briravik.category.CategoryRepository;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.adapter.TabPagerAdapter;
import ir.briravik.download.MetaUpdater;
import ir.briravik.post.Category;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.KeyboardUtils;
import ir.briravik.util.PermissionUtils;
import ir.briravik.widget.FixedTabBar;
import ir.briravik.widget.FixedViewPager;
import ir.briravik.widget.ItemMoveListener;
import ir.briravik.widget.toolbar.ActionItem;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MainActivity extends ToolbarActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ItemMoveListener {

	/**
	 * Stays null when onCreate returned early for the version notice or the city dialog.
	 */
	private TabPagerAdapter pagerAdapter;

	FixedViewPager pager;
	/**
	 * Index of the selected tab; 3 is the start page and the tab that back presses fall back to.
	 */
	int currentPage = 3;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MetaUpdater.checkNow(false);
		// When a newer version is announced, the activity closes at once and none of the setup
		// below runs.
		if (MetaUpdater.notifyNewVersion())
			finish();
		else {
			SharedPreferences preferences = BriravikApp.getInstance()
					.getSharedPreferences("briravik.pref",
							Context.MODE_PRIVATE);
			// The update bar is shown and made clickable only when the stored flag is set; its
			// clicks reach onClick.
			if (preferences.getBoolean("has_new_update", false)) {
				findViewById(R.id.updateBar).setVisibility(View.VISIBLE);
				findViewById(R.id.updateBar).setOnClickListener(this);
			}
			if (PlaceDataSource.getInstance().getStoredCity() == null) {
				// The location prompt appears only while the stored flag is true, and
				// onRequestPermissionsResult rewrites that flag after a denial.
				if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getBoolean("lctnperm", true))
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 202);
				}
				PlaceDataSource placeDataSource = PlaceDataSource.getInstance();
				// -1 means no place is chosen yet. The loop takes the id of the first place in
				// orderedIds that isWithinRange accepts, so the order of orderedIds settles which
				// place wins.
				if (placeDataSource.selectedPosition == -1)
					for (int i = 0; i < placeDataSource.getPlaceCount(); i++) {
						if (placeDataSource.isWithinRange(i)) {
							placeDataSource.selectedPosition =
									placeDataSource.placesById.get(
											placeDataSource.orderedIds[i]).getId();
							break;
						}
					}
				int city;
				// With no place in range, the city dialog is shown and the tabs are hidden.
				// Returning here leaves pager and pagerAdapter unset.
				if ((city = placeDataSource.selectedPosition) == -1) {
					ChooseCityDialogFragment.newInstance(1020)
							.show(getSupportFragmentManager(),
									"ChooseCityDialogFragment");
					findViewById(R.id.tabs).setVisibility(View.GONE);
					return;
				}
				// selectedPosition was filled with a place id above, and that id is what gets
				// stored as the city.
				PlaceDataSource.getInstance().storeCity(city);
			}
			toolbarHelper.setTitle(PlaceDataSource.getInstance().getStoredCity()
					.getBreadcrumbs());
			pager = (FixedViewPager) findViewById(R.id.pager);
			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			// Keeps up to four pages on each side of the current one attached, so tab fragments
			// and their child stacks survive switching between nearby tabs.
			pager.setOffscreenPageLimit(4);

			FixedTabBar tabBar = (FixedTabBar) findViewById(R.id.tabs);

			tabBar.setViewPager(pager);
			tabBar.setOnPageChangeListener(this);
			tabBar.setOnTabClickListener(this);

			// Selecting the first page and opening a deep link wait for the first global layout,
			// when the pager and its tab fragments exist. On recreation from saved state, both
			// steps are skipped.
			getWindow().getDecorView().getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public final void onGlobalLayout() {
							if (savedInstanceState == null) {
								pager.setCurrentItem(currentPage, false);
								handleDeepLink();
							}
							// The listener removes itself after one run.
							// removeOnGlobalLayoutListener exists only from Jelly Bean on, so
							// older releases use removeGlobalOnLayoutListener.
							if (DeviceInfo.isSdkAtLeast(
									Build.VERSION_CODES.JELLY_BEAN)) {
								getWindow().getDecorView().getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								getWindow().getDecorView().getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						}
					});

			// The string handed to this callback is stored as the device's GCM id.
			as.a(new aw() {
				@Override
				public final void a(String s) {
					DeviceInfo.getInstance().setGcmId(s);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		handleDeepLink();
	}

	/**
	 * Picks a tab by host, then pushes the fragment into that tab's child stack. showTabFragment
	 * targets currentTab(), so the page change must already have updated currentPage. Any
	 * exception, including a null pager after the city dialog, restarts the app at home, without
	 * the link that failed.
	 */
	final void handleDeepLink() {
		try {
			Intent intent = getIntent();
			Uri data = intent.getData();
			if (data != null) {
				String host = data.getHost();
				if (host != null) {
					// The host picks the tab: search goes to tab 1, category and categories to tab
					// 2, and every other listed host to tab 0. An unlisted host does nothing.
					switch (host) {
						case "search":
							pager.setCurrentItem(1, false);
							// Only q is run through Uri.decode before use; c and p are passed on
							// as getQueryParameter returns them.
							showTabFragment(PostListFragment.newInstanceForSearch(
									Uri.decode(getIntent().getData().getQueryParameter(
											"q")), getIntent().getData().getQueryParameter(
											"c"), getIntent().getData().getQueryParameter(
											"p")));
							break;
						case "category":
							pager.setCurrentItem(2, false);
							String category = getIntent().getData().getQueryParameter(
									"catId");
							String filterQuery = getIntent().getData()
									.getQueryParameter("filterQuery");
							// Example: a link with host category and catId=5 but no filterQuery
							// opens the plain list for category "5"; adding filterQuery opens the
							// filtered list instead.
							if (filterQuery == null)
								showTabFragment(PostListFragment.newInstanceForCategory(
										category));
							else
								showTabFragment(
										PostListFragment.newInstanceForCategoryFilter(category, filterQuery));
							break;
						case "categories":
							pager.setCurrentItem(2, false);
							showTabFragment(CategoriesFragment.newInstance());
							break;
						case "urgent_posts":
							pager.setCurrentItem(0, false);
							showTabFragment(PostListFragment.newInstanceByKind(10004));
							break;
						case "my_posts":
							pager.setCurrentItem(0, false);
							showTabFragment(MyPostsFragment.newInstance());
							break;
						case "recent_posts":
							pager.setCurrentItem(0, false);
							showTabFragment(RecentPostsFragment.newInstance());
							break;
						case "bookmarks":
							pager.setCurrentItem(0, false);
							BookmarksFragment bookmarksFragment;
							Set<String> queryParams = null;
							// getQueryParameterNames exists only from Honeycomb on, so older
							// devices collect the names by hand below.
							if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
								queryParams = data.getQueryParameterNames();
							else {
								/**
								 * Provide backward compatibility
								 */
								String query = null;
								if (data.isOpaque())
									throw new
											UnsupportedOperationException(
											"This isn't a hierarchical URI.");
								query = data.getEncodedQuery();
								if (query == null)
									queryParams = Collections.emptySet();
								else {
									Set<String> queryParamNames = new LinkedHashSet<>();
									int start = 0;
									// Example: for "id=7&name=Cars" (length 14), the first pass
									// ends at the '&' at index 4 and yields "id"; the second
									// starts at 5, finds '=' at 9 and yields "name"; start then
									// becomes 15 and the loop stops. A '=' found past end belongs
									// to a later pair, so the whole segment becomes the name.
									do {
										int next = query.indexOf('&', start);
										int end = (next == -1) ? query.length()
												: next;
										int separator = query.indexOf('=', start);
										if (separator > end || separator == -1)
											separator = end;
										String name = query.substring(start,
												separator);
										queryParamNames.add(Uri.decode(name));
										start = end + 1;
									} while (start < query.length());
									queryParams = Collections.unmodifiableSet(queryParamNames);
								}
							}
							// Any query parameter at all selects the id/name form. A missing or
							// non-numeric id then throws NumberFormatException, which the catch
							// below turns into a restart at home.
							if ((queryParams.size()) > 0) {
								int categoryId = Integer.valueOf(
										data.getQueryParameter("id"));
								String categoryName = data.getQueryParameter(
										"name");
								bookmarksFragment = BookmarksFragment.newInstance(categoryId,
										categoryName);
							} else {
								// With no parameters, bookmarks open at the root category.
								Category rootCategory = CategoryRepository.getInstance().rootCategory;
								bookmarksFragment = BookmarksFragment.newInstance(rootCategory.getId(),
										rootCategory.getName().toString());
							}
							showTabFragment(bookmarksFragment);
							break;
						case "info":
							pager.setCurrentItem(0, false);
							showTabFragment(WebViewFragment.newFromUri(getIntent().getData()));
							break;
						case "profile":
							pager.setCurrentItem(0, false);
							showTabFragment(ProfileFragment.newInstance());
					}
				}
			}
		} catch (Exception e) {
			BriravikApp.getInstance().restart(DeepLinkIntents.homeIntent());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 202:
				// An empty grantResults, as for an interrupted request, is treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					BriravikApp.getInstance()
							.getAnalyticsHolder()
							.trackEvent("permission", "accepted", "location");
				else {
					Toast.makeText(this, R.string.permission_location_denied, Toast.LENGTH_SHORT).show();
					// The flag stores shouldShowRequestPermissionRationale, which is false once
					// the user has asked not to be asked again, so the prompt in onCreate then
					// stops.
					BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putBoolean("lctnperm", ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)).commit();
					BriravikApp.getInstance().getAnalyticsHolder().trackEvent("permission", "denied", "location");
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when onCreate stopped early, so there is no tab to forward the result to.
		if (pagerAdapter == null)
			return;
		// The result goes to the fragment on top of the current tab's child stack; if an
		// IllegalStateException occurs on the way, the result is dropped.
		try {
			FragmentManager fragmentManager = currentTab().getChildFragmentManager();
			if (fragmentManager.findFragmentById(R.id.content_frame) != null)
				fragmentManager.findFragmentById(R.id.content_frame)
						.onActivityResult(requestCode, resultCode, data);
		} catch (IllegalStateException ignored) {

		}
	}

	@Override
	public void onBackPressed() {
		// The current tab's child stack is popped first. When it is empty, back moves to tab 3,
		// and only from tab 3 does it close the activity.
		TabFragment tab = currentTab();
		if (!tab.popChildFragment()) {
			if (currentPage != 3)
				pager.setCurrentItem(3, false);
			else
				finish();
		}
	}

	/**
	 * Adding to the back stack is what lets popChildFragment in onBackPressed undo this.
	 * commitAllowingStateLoss lets the transaction run even after the activity state was saved, as
	 * can happen for a deep link arriving through onNewIntent.
	 */
	private void showTabFragment(Fragment fragment) throws IllegalStateException {
		FragmentManager manager = currentTab().getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Relies on currentPage already matching the visible page; handleDeepLink sets the page before
	 * calling this.
	 */
	private TabFragment currentTab() {
		return pagerAdapter.fragments[currentPage];
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Set first, because showTabFragment below reads currentTab().
		this.currentPage = position;
		KeyboardUtils.hideKeyboard(this);
		// A tab with an empty child stack gets its default fragment from createTabFragment. If
		// that transaction throws, the app restarts with the intent carried by a fresh default
		// fragment. A tab that already has content only refreshes its title.
		if (!pagerAdapter.fragments[position].hasChildBackStack()) {
			try {
				showTabFragment(TabPagerAdapter.createTabFragment(position));
			} catch (Exception e) {
				BaseFragment fragment = (BaseFragment) TabPagerAdapter
						.createTabFragment(position);
				BriravikApp.getInstance().restart(fragment.intent);
			}
		} else {
			Fragment tab = pagerAdapter.fragments[position].getChildFragmentManager().findFragmentById(R.id.content_frame);
			if (tab instanceof BaseFragment)
				((BaseFragment) tab).refreshTitle();
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onActionClick(ActionItem item) {
		// The start of PostCreateActivity is shown without a transition animation, and the click
		// is reported to Adjust.
		if (item == ActionItem.ACTION_CREATE_POST) {
			startActivity(new Intent(this, PostCreateActivity.class));
			overridePendingTransition(0, 0);
			Adjust.trackEvent(new AdjustEvent(BriravikApp.getInstance().getString(
					R.string.adjust_new_post_click)));
		}
	}

	@Override
	public final ActionItem[] getMenuItems() {
		return new ActionItem[]{ActionItem.ACTION_CREATE_POST};
	}

	@Override
	public final void onItemMoved(int fromPosition, int toPosition) {
		// The move is logged to both analytics stores. fromPosition is reported as current_tab and
		// toPosition as previous_tab.
		final String category = "UI";
		final String action = "tab_click";
		final String label = String.valueOf(fromPosition);
		BriravikApp.getInstance().getAnalyticsHolder()
				.trackEvent(category, action, label);
		AnalyticsManager.getInstance()
				.track(
						new EventBuilder()
								.setAction("action_change_tab")
								.put("current_tab",
										EventBuilder.tabNameFor(fromPosition))
								.put("previous_tab",
										EventBuilder.tabNameFor(toPosition)));
	}

	@Override
	public void onClick(View view) {
		startActivity(DeepLinkIntents.storeIntent());
		BriravikApp.getInstance().getAnalyticsHolder().trackButtonPress("updateBar");
	}
}
