/*
 * When a source row is tapped, starts that item's intent with request code 102, which
 * ImageFieldOrganizer handles as the cropped image, then closes the chooser dialog.
 */
package ir.briravik.controller.fieldorganizer.image;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ir.briravik.dialog.ChooserDialog;

import java.util.ArrayList;

final class ImageSourceClickListener implements AdapterView.OnItemClickListener {
    final ImagePickerHost host;
    final ArrayList items;
    final ChooserDialog dialog;

    ImageSourceClickListener(ImagePickerHost host, ArrayList list, ChooserDialog chooserDialog) {
        this.host = host;
        this.items = list;
        this.dialog = chooserDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = this.host.activity;
        Intent intent = ((ImageSourceItem) items.get(position)).intent;
        activity.startActivityForResult(intent, 102);
        dialog.dialog.dismiss();
    }
}
