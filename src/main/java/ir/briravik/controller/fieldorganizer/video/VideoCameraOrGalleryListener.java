/*
 * Handles a tap in the camera-or-gallery chooser. Position 0 starts video capture into
 * picker.tempFile with request code 105, and any other position opens a video picker with request
 * code 106; the activity's result handling tells the two apart by these codes. Either way the
 * chooser is dismissed afterwards.
 */
package ir.briravik.controller.fieldorganizer.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import ir.briravik.dialog.ChooserDialog;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FileUris;

final class VideoCameraOrGalleryListener implements AdapterView.OnItemClickListener {
    final VideoPicker picker;
    final ChooserDialog chooserDialog;

    VideoCameraOrGalleryListener(VideoPicker picker, ChooserDialog chooserDialog) {
        this.picker = picker;
        this.chooserDialog = chooserDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        if (position == 0) {
            intent = new Intent("android.media.action.VIDEO_CAPTURE");
            // The capture app writes its video to this URI, so the recorded file ends up at
            // picker.tempFile.
            Uri uriForFile = FileUris.getUriForFile(picker.activity, picker.tempFile);
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
                // Grants read and write URI access. Every activity able to handle the
                // capture gets the grant, since it is not known which one will run.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // MATCH_DEFAULT_ONLY lists the same activities an implicit startActivityForResult
                // could pick.
                for (ResolveInfo resolveInfo : picker.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    picker.activity.grantUriPermission(resolveInfo.activityInfo.packageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            // "output" is the MediaStore extra-output key, which tells the capture app where to
            // save the video.
            intent.putExtra("output", uriForFile);
            try {
                picker.activity.startActivityForResult(intent, 105);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            intent = new Intent("android.intent.action.PICK");
            intent.setType("video/*");
            // There is no ActivityNotFoundException catch here, unlike the capture branch.
            picker.activity.startActivityForResult(intent, 106);
        }
        // Runs after both branches, so the chooser closes even when capture could not start.
        this.chooserDialog.dialog.dismiss();
    }
}
