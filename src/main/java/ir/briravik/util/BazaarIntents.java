/*
 * Pins an intent to one package so that no other app resolves it. The activities that can handle
 * the intent are scanned in the order the package manager returns them. The first that belongs to
 * this app or to a fixed store package wins. If neither appears, the intent is left unchanged.
 */
package ir.briravik.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import ir.briravik.app.BriravikApp;

import java.util.List;

public final class BazaarIntents {

    public static void setPreferredPackage(final Intent bazaarServiceIntent) {
        final List<ResolveInfo> queryIntentActivities = BriravikApp.getInstance().getPackageManager().queryIntentActivities(bazaarServiceIntent, 0);
        if (queryIntentActivities != null) {
            for (final ResolveInfo resolveInfo : queryIntentActivities) {
                if (resolveInfo.activityInfo.packageName.equals(BriravikApp.getInstance().getPackageName())) {
                    bazaarServiceIntent.setPackage(BriravikApp.getInstance().getPackageName());
                    break;
                } else if (resolveInfo.activityInfo.packageName.equals("com.farsitel.bazaar")) {
                    bazaarServiceIntent.setPackage("com.farsitel.bazaar");
                    break;
                }
            }
        }
    }
}
