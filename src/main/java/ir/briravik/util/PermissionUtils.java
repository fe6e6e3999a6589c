/*
 * Checks runtime permissions and builds a dialog that asks for them. hasPermission reports a grant
 * without checking whenever DeviceInfo.isSdkAtLeast(M) is false, and otherwise asks ContextCompat.
 * createPermissionDialog returns a MultiButtonDialog whose neutral action issues the request and
 * dismisses the dialog; its positive and negative actions do nothing.
 */
package ir.briravik.util;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import ir.briravik.dialog.MultiButtonDialog;

public final class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return !DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.M)
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static MultiButtonDialog createPermissionDialog(final Activity activity,
            final String[] permissions, final int requestCode, int message) {
        return new MultiButtonDialog(activity,
                R.string.access_permission,
                message,
                0,
                R.string.ok_informal,
                0,
                false) {
            @Override
            public void onPositive() {
                // Do nothing
            }

            @Override
            public void onNeutral() {
                // The outcome reaches the activity's onRequestPermissionsResult tagged with
                // requestCode, so callers must match on that value.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                // Do nothing
            }
        };
    }
}
