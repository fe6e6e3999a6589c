/*
 * Handles a row picked in the ImagePicker's source chooser: row 0 captures a photo with a camera
 * app, and any other row opens a gallery picker for images. Both start for a result on the
 * picker's activity, the camera with request code 101 and the gallery with 103, and the dialog is
 * dismissed after either.
 */
package ir.briravik.controller.fieldorganizer.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import ir.briravik.dialog.ChooserDialog;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FileUris;

import java.util.List;

final class ImageCameraOrGalleryListener implements AdapterView.OnItemClickListener {
    final ImagePicker owner;
    final ChooserDialog dialog;

    ImageCameraOrGalleryListener(ImagePicker owner, ChooserDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
        if (p3 == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the photo into the picker's temporary file through this
            // content URI, which is passed below as EXTRA_OUTPUT.
            Uri uri = FileUris.getUriForFile(owner.activity, owner.tempImageFile);
            // On N and later the URI gets read and write access both from the intent's flags and
            // from an explicit grant to each package that resolves the capture intent, so
            // whichever camera app runs can write to it.
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resInfoList = owner.activity.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    owner.activity.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            try {
                intent.putExtra("return-data", true);
                owner.activity.startActivityForResult(intent, 101);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            owner.activity.startActivityForResult(intent, 103);
        }
        dialog.dialog.dismiss();
    }
}
