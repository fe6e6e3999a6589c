/*
 * Starts trimming a chosen video once it is ready. It dismisses the progress dialog and finds the
 * apps that answer the trim action for video/mp4. With none it shows a toast, with one it launches
 * that app directly under request code 104, and with several it lists them in a chooser dialog.
 * The trimmed video goes to the picker's croppedFile through a content URI. The source is passed
 * both as the intent data and as a file path extra.
 */
package ir.briravik.controller.fieldorganizer.video;

import af.briravik.R;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import ir.briravik.dialog.ChooserDialog;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FileUris;
import ir.briravik.widget.BriravikToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class StartTrimTask implements Runnable {
    final VideoPicker picker;
    final ProgressDialog progressDialog;
    final Uri uri;

    StartTrimTask(VideoPicker picker, ProgressDialog progressDialog, Uri uri) {
        this.picker = picker;
        this.progressDialog = progressDialog;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.progressDialog.dismiss();
        TrimLauncher trimLauncher = this.picker.trimLauncher;
        File file = this.picker.croppedFile;
        ArrayList options = new ArrayList();
        Intent intent = new Intent("com.android.camera.action.TRIM");
        intent.setType("video/mp4");
        // This count comes from the action and type alone, before the data is set, and it decides
        // between toast, direct launch and chooser.
        List queryIntentActivities = trimLauncher.activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        int size = queryIntentActivities.size();
        if (size == 0) {
            BriravikToast.show(trimLauncher.activity.getApplicationContext(), R.string.dialog_video_no_trim_app);
            return;
        }
        Uri uriForFile = FileUris.getUriForFile(trimLauncher.activity, file);
        intent.putExtra("media-item-path", uri.getScheme().equals("content") ? TrimLauncher.getPathFromContentUri(trimLauncher.activity, uri) : uri.getPath());
        intent.setData(uri);
        intent.putExtra("return-data", false);
        intent.putExtra("output", uriForFile);
        // On N and later each package that resolves the finished intent is granted read and write
        // access to the output URI, in addition to the grant flags on the intent itself.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            for (ResolveInfo resolveInfo : trimLauncher.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                trimLauncher.activity.grantUriPermission(resolveInfo.activityInfo.packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        Intent explicitIntent;
        // A single app is started with its component set, so the intent is explicit and the system
        // shows no picker of its own.
        if (size == 1) {
            // Only one trim app: launch it directly
            explicitIntent = new Intent(intent);
            ResolveInfo resolveInfo = (ResolveInfo) queryIntentActivities.get(0);
            explicitIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            trimLauncher.activity.startActivityForResult(explicitIntent, 104);
            return;
        }
        Iterator it = queryIntentActivities.iterator();
        while (it.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) it.next();
            // Each option holds the app's label and icon and a copy of the intent bound to that
            // app's component.
            TrimAppOption trimAppOption = new TrimAppOption();
            trimAppOption.label = trimLauncher.activity.getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
            trimAppOption.icon = trimLauncher.activity.getPackageManager().getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
            trimAppOption.intent = new Intent(intent);
            trimAppOption.intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            options.add(trimAppOption);
        }
        TrimAppAdapter trimAppAdapter = new TrimAppAdapter(trimLauncher, trimLauncher.activity.getApplicationContext(), options, (byte) 0);
        final ChooserDialog chooserDialog = new ChooserDialog(trimLauncher.activity, trimAppAdapter, R.string.dialog_video_choose_trim_app);
        // TrimAppClickListener receives the same options list, so row positions match the adapter.
        chooserDialog.setItemClickListener(new TrimAppClickListener(trimLauncher, options, chooserDialog));
        chooserDialog.show();
    }
}
