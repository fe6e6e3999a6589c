/*
 * When an entry in the source chooser dialog is tapped, starts that source's intent from the host
 * activity, then closes the dialog.
 */
package ir.briravik.business.controller.fieldorganizer.image;

import android.view.View;
import android.widget.AdapterView;

import ir.briravik.dialog.ChooserDialog;

import java.util.ArrayList;

/**
 * This class is a click listener for image source changer dialog.
 */
final class PhotoSourceClickListener implements AdapterView.OnItemClickListener {
    final ImagePickerHost host;
    final ArrayList items;
    final ChooserDialog chooser;

    PhotoSourceClickListener(ImagePickerHost host, ArrayList items, ChooserDialog chooser) {
        this.host = host;
        this.items = items;
        this.chooser = chooser;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Request code 102 is the one ImageBusinessFieldOrganizer.onActivityResult handles by
        // re-encoding the picker's cropped file.
        host.activity.startActivityForResult(((PhotoSourceItem)items.get(pos)).intent, 102);
        chooser.dialog.dismiss();
    }
}
