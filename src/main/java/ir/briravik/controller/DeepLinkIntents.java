/*
 * Builds ACTION_VIEW intents whose URIs address the app's own screens through its briravik_af
 * scheme, plus a store listing and map navigation. It also reads a query string or category back
 * out of a JSON filter array. Most in-app intents are pinned to the app's package so the system
 * delivers them there. loginIntent, storeIntent and the fallback map intent set no package. The
 * two extract methods log and skip malformed entries instead of failing.
 */
package ir.briravik.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import ir.briravik.app.BriravikApp;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;
import ir.briravik.util.DeviceInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds view intents for the app's briravik_af scheme, the store listing and map navigation.
 */
public final class DeepLinkIntents {

    /**
     * The next action is sent as a decimal string query parameter, so a receiver has to parse it
     * back to an int.
     */
    public static Intent loginIntent(final int nextAction, final String ref) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("briravik_af");
        uriBuilder.authority("login");

        uriBuilder.appendQueryParameter("ref", ref);
        uriBuilder.appendQueryParameter("briravik.intent.EXTRA_NEXT_ACTION", String.valueOf(nextAction));
        return new Intent(Intent.ACTION_VIEW, uriBuilder.build());
    }

    public static Intent searchIntent(final String query, final String city, final String category) {
        // A null query becomes an empty q parameter. A non-null query is passed through Uri.encode
        // before appendQueryParameter encodes the value again.
        String encodedQuery = "";
        if (query != null) {
            encodedQuery = Uri.encode(query);
        }
        Uri.Builder uri = Uri.parse("briravik_af://search/").buildUpon()
                .appendQueryParameter("q", encodedQuery)
                .appendQueryParameter("c", city)
                .appendQueryParameter("p", category);
        final Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri.build());
        searchIntent.setPackage("af.briravik");
        return searchIntent;
    }

    public static Intent categoryIntent(final String catId) {
        // catId is concatenated into the URI string as given, without the encoding that the
        // builder-based methods apply.
        final Intent categoryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://category/?catId=" + catId));
        categoryIntent.setPackage("af.briravik");
        return categoryIntent;
    }

    public static Intent postIntent(final String token, final String manageToken, final String verifyToken, final String ref) {
        return DeepLinkIntents.postIntentWithFilters(token, manageToken, verifyToken, ref, null);
    }

    /**
     * Token, manage token, verify token and filter parameters are added only when non-empty, while
     * ref is always appended. postIntent is this call with no filter parameters.
     */
    public static Intent postIntentWithFilters(final String token, final String manageToken, final String verifyToken, final String ref, final String apiFilterParams) {
        Uri.Builder builder = Uri.parse("briravik_af://v/").buildUpon();
        if (!TextUtils.isEmpty(token)) {
            builder.appendQueryParameter("token", token);
        }
        if (!TextUtils.isEmpty(manageToken)) {
            builder.appendQueryParameter("mng_token", manageToken);
        }
        if (!TextUtils.isEmpty(verifyToken)) {
            builder.appendQueryParameter("vrf_token", verifyToken);
        }
        if (!TextUtils.isEmpty(apiFilterParams)) {
            builder.appendQueryParameter("briravik.intent.EXTRA_API_FILTER_PARAMS", apiFilterParams);
        }
        builder.appendQueryParameter("ref", ref);
        final Intent postIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        postIntent.setPackage("af.briravik");
        return postIntent;
    }

    public static Intent businessIntent(final String slug, final String ref) {
        Uri.Builder builder = Uri.parse("briravik_af://b/").buildUpon();
        builder.appendQueryParameter("slug", slug);
        builder.appendQueryParameter("ref", ref);

        final Intent businessIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        businessIntent.setPackage("af.briravik");
        return businessIntent;
    }

    public static Intent infoIntent(final String pageName) {
        // pageName, like catId in categoryIntent, goes into the URI string as given.
        final Intent infoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://info/?page_name=" + pageName));
        infoIntent.setPackage("af.briravik");
        return infoIntent;
    }

    public static Intent homeIntent() {
        final Intent homeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://home/"));
        homeIntent.setPackage("af.briravik");
        return homeIntent;
    }

    public static Intent storeIntent() {
        final Intent intent;
        // The first listing is used only when the SDK is at least M and DeviceInfo reports that
        // store app as installed. Every other device gets the Play Store listing.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.M) && DeviceInfo.isBazaarInstalled()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/ir.briravik/?l=fa"));
            return intent;
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=ir.briravik"));
        }
        return intent;
    }

    public static Intent mapIntent(final LatLng location) {
        // Locale.ENGLISH keeps the coordinates in ASCII digits with a dot as the decimal
        // separator, which the device locale could otherwise change.
        final Uri navUri = Uri.parse(String.format(Locale.ENGLISH,
                "google.navigation:q=%1$s,%2$s", location.latitude, location.longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, navUri);
        intent.setPackage("com.google.android.apps.maps");
        // If no installed activity in the Maps package handles the navigation URI, a web maps URL
        // with the destination set is used instead. That fallback intent has no package.
        if (intent.resolveActivity(BriravikApp.getInstance().getPackageManager()) == null) {
            final String fallbackUrl = String.format(Locale.ENGLISH,
                    "http://maps.google.com/maps?daddr=%1$s,%2$s",
                    location.latitude, location.longitude);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
        }
        return intent;
    }

    public static String extractSearchQuery(final JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONArray searchItem = jsonArray.getJSONArray(i);
                // Each item is expected to be a three-element array: a name first and an array of
                // values third. For [["query", x, ["car"]]] the result is "car". The first
                // matching item wins, and no match yields an empty string.
                if (searchItem.length() == 3 && searchItem.getString(0).equals("query")) {
                    return searchItem.getJSONArray(2).getString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static Category extractCategory(final JSONArray jsonArray) {
        Integer catId = null;
        int maxDepth = -1;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONArray searchItem = jsonArray.getJSONArray(i);
                if (searchItem.length() == 3 && searchItem.getString(0).startsWith("cat")) {
                    // The text after "cat" is the depth, and the deepest item's first value
                    // becomes the id. With cat1 → 10 and cat2 → 42, the result is category 42.
                    // Equal depths keep the earlier item, and a non-numeric suffix throws and is
                    // skipped by the catch.
                    final int depth = Integer.parseInt(searchItem.getString(0).split("cat")[1]);
                    if (depth > maxDepth) {
                        maxDepth = depth;
                        catId = searchItem.getJSONArray(2).getInt(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without any usable cat item, the repository's root category is returned.
        return catId != null ? CategoryRepository.getInstance().findById(catId) : CategoryRepository.getInstance().rootCategory;
    }
}
