/*
 * Opens the city chooser once the location-permission dialog closes, whichever way it closed. It
 * adds ChooseCityDialogFragment with code 1021 and the same tag the profile screen uses, and
 * commitAllowingStateLoss lets the transaction run even after state is saved.
 */
package ir.briravik.app.fragment;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;

import ir.briravik.app.ChooseCityDialogFragment;

final class ProfileCityDismissListener implements DialogInterface.OnDismissListener {
    final ProfileFragment fragment;

    ProfileCityDismissListener(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    public final void onDismiss(DialogInterface dialog) {
        ChooseCityDialogFragment fragment = ChooseCityDialogFragment.newInstance(1021);
        FragmentTransaction ft = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "ChooseCityDialogFragment");
        ft.commitAllowingStateLoss();
    }
}
