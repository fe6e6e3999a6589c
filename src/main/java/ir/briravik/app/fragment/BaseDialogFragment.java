/*
 * Base dialog fragment that builds its dialog without a title bar and sets dialogCreated once
 * onCreateDialog runs. Both show overloads swallow IllegalStateException, which the support
 * FragmentManager throws when a show is committed after state has been saved. In that case the
 * transaction variant returns -1 instead of a back-stack id.
 */
package ir.briravik.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

public class BaseDialogFragment extends DialogFragment {

    protected boolean dialogCreated;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogCreated = true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException e) {
        }
        return -1;
    }

}
