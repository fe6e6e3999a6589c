package ir.briravik.controller.fieldorganizer.video;

import android.view.View;
import android.widget.AdapterView;

import ir.briravik.dialog.ChooserDialog;

import java.util.ArrayList;

/**
 * Starts the trim app picked in the chooser with request code 104, the trimmed-video result, and
 * closes the chooser.
 */
final class TrimAppClickListener implements AdapterView.OnItemClickListener {
    final TrimLauncher launcher;
    final ArrayList<TrimAppOption> options;
    final ChooserDialog dialog;

    TrimAppClickListener(TrimLauncher launcher, ArrayList<TrimAppOption> options, ChooserDialog dialog) {
        this.launcher = launcher;
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        launcher.activity.startActivityForResult(options.get(position).intent, 104);
        dialog.dialog.dismiss();
    }
}
