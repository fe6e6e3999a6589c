/*
 * Remembers recently entered values per key, such as phone numbers and emails, in one JSON object
 * saved as a single preference string, and feeds them to auto-complete text fields. addRecent
 * updates the most-recent-first list for a key and saves the whole object. bindAutoComplete reads
 * the lists back into a dropdown adapter, and for emails it merges in device account names. The
 * parsed object is shared through a weakly held cache, so reads and writes use the same instance
 * for as long as it lives.
 */
package ir.briravik.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import ir.briravik.app.BriravikApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutoCompleteHistory {
	/**
	 * Weakly held so the parsed object can be reclaimed; loadInfo then parses it again from the
	 * saved string.
	 */
	private static WeakReference<JSONObject> infoCache;

	private static JSONObject loadInfo() {
		JSONObject info = infoCache == null ? null : infoCache.get();
		if (info == null) {
			try {
				info = new JSONObject(getPrefs().getString("info", "{}"));
			} catch (JSONException e) {
				// Unparseable saved data starts over as an empty object, which the next addRecent
				// save overwrites.
				info = new JSONObject();
			}
			infoCache = new WeakReference<JSONObject>(info);
		}
		return info;
	}

	public static void addRecent(String key, String text) {
		JSONObject info = loadInfo();
		List<String> recentNewInfo = toStringList(info.optJSONArray(key));
		// Keeps the list most-recent-first with at most three entries: from [a, b, c], adding d
		// drops c and gives [d, a, b], while adding b only moves it to the front and gives [b, a,
		// c].
		if (recentNewInfo.contains(text)) {
			recentNewInfo.remove(recentNewInfo.indexOf(text));
		} else if (recentNewInfo.size() >= 3) {
			recentNewInfo.remove(recentNewInfo.size() - 1);
		}
		recentNewInfo.add(0, text);
		try {
			JSONArray save = new JSONArray();
			for (String r : recentNewInfo) {
				save.put(r);
			}
			// Changes the cached object in place, so later reads see the new list even before the
			// save below.
			info.put(key, save);
		} catch (JSONException e1) {
		}
		getPrefs().edit().putString("info", info.toString()).commit();
	}

	private static List<String> readRecent(String key) {
		return toStringList(loadInfo().optJSONArray(key));
	}

	/**
	 * Converts given JSONArray to a list of strings. The conversion is done using {@link JSONArray#optString(int)}.
	 *
	 * @param array
	 *            array to convert.
	 * @return converted list, empty if given {@code array} is null.
	 */
	private static List<String> toStringList(JSONArray array) {
		List<String> result;
		if (array != null) {
			result = new ArrayList<String>(array.length());
			for (int i = 0; i < array.length(); i++) {
				result.add(array.optString(i));
			}
		} else {
			result = new ArrayList<String>();
		}
		return result;
	}

	private static List<String> collectAccountNames() {
		Context context = BriravikApp.getInstance();
		// Recent emails come first, followed by device account names of the two account types that
		// are not already listed.
		List<String> accounts = readRecent("email");

		final Account[] googleAccounts = AccountManager.get(context).getAccountsByType("com.google");
		final Account[] yahooAccounts = AccountManager.get(context).getAccountsByType("com.yahoo.mobile.client.share.sync");

		if (googleAccounts != null) {
			for (Account account : googleAccounts) {
				if (!accounts.contains(account.name)) {
					accounts.add(account.name);
				}
			}
		}
		if (yahooAccounts != null) {
			for (Account account : yahooAccounts) {
				if (!account.name.contains("@")) {
					if (!accounts.contains(account.name + "@yahoo.com")) {
						accounts.add(account.name + "@yahoo.com");
					}
				} else if (!accounts.contains(account.name)) {
					accounts.add(account.name);
				}
			}
		}
		return accounts;
	}

	private static List<String> readRecentPhones() {
		return readRecent("phone");
	}

	/**
	 * Makes an auto complete for the given field so user can make less typing.
	 *
	 * @param field
	 *            which needs to be tracked
	 */
	public static void bindAutoComplete(String field, Context context, AutoCompleteTextView target) {
		ArrayAdapter<String> adaptor = null;
		switch (field) {
			case "email":
				adaptor = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, collectAccountNames());
				break;

			case "phone":
				adaptor = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, readRecentPhones());
				break;

			default:
				break;
		}
		// Any field other than email and phone leaves the target's current adapter untouched.
		if (adaptor != null) {
			target.setAdapter(adaptor);
		}
	}

	private static SharedPreferences getPrefs() {
		return BriravikApp.getInstance().getSharedPreferences("briravik.user.info.pref", Context.MODE_PRIVATE);
	}
}
