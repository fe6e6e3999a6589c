/*
 * Starts cropping a chosen image once it is ready. It dismisses the progress dialog and looks up
 * the apps that answer the crop action. With none it shows a toast, with one it launches that app
 * directly under request code 102, and with several it lists them in a chooser dialog. Every
 * choice carries the same request, a 600 by 600 square written to the picker's cropped-image file.
 */
package ir.briravik.controller.fieldorganizer.image;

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
import java.util.List;

final class StartCropTask implements Runnable {
    final ImagePicker owner;
    final ProgressDialog progressDialog;
    final Uri uri;

    StartCropTask(ImagePicker owner, ProgressDialog progressDialog, Uri uri) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.uri = uri;
    }

    @Override
    public final void run() {
        progressDialog.dismiss();
        ImagePickerHost host = owner.cropHelper;
        Uri source = uri;
        File output = owner.croppedImageFile;
        ArrayList<ImageSourceItem> options = new ArrayList<>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // This query runs before the data and extras are set, and its count alone decides between
        // toast, direct launch and chooser; the grants below use a second query on the finished
        // intent.
        List<ResolveInfo> cropApps = host.activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        int size = cropApps.size();
        if (size == 0) {
            BriravikToast.show(host.activity.getApplicationContext(), R.string.dialog_image_no_crop_app);
        } else {
            Uri outputUri = FileUris.getUriForFile(host.activity, output);
            intent.setData(source);
            // The extras follow the crop action's conventions: a 600 by 600 output in a 1:1 frame,
            // written to the output URI rather than returned in the result data.
            intent.putExtra("outputX", 600);
            intent.putExtra("outputY", 600);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("output", outputUri);
            // On N and later the output file is reached through a content URI, so each package
            // that resolves the crop intent is granted read and write access to it.
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                for (ResolveInfo resolveInfo : host.activity.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    host.activity.grantUriPermission(packageName, outputUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            if (size == 1) {
                // a single crop app: launch it directly
                Intent cropIntent = new Intent(intent);
                ResolveInfo info = cropApps.get(0);
                cropIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                host.activity.startActivityForResult(cropIntent, 102);
            } else {
                // Each option gets the app's label, its icon and its own copy of the intent bound
                // to that app's component; the adapter and the click listener are given the same
                // options list, so their rows match.
                for (ResolveInfo info : cropApps) {
                    ImageSourceItem option = new ImageSourceItem();
                    option.title = host.activity.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo);
                    option.icon = host.activity.getPackageManager().getApplicationIcon(info.activityInfo.applicationInfo);
                    option.intent = new Intent(intent);
                    option.intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    options.add(option);
                }
                ImageSourceAdapter adapter = new ImageSourceAdapter(host, host.activity.getApplicationContext(), options);
                ChooserDialog dialog = new ChooserDialog(host.activity, adapter, R.string.dialog_image_choose_crop_app);
                dialog.setItemClickListener(new ImageSourceClickListener(host, options, dialog));
                dialog.show();
            }
        }
    }
}
