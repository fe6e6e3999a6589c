/*
 * Hosts the form for adding a business card, or for editing one when a slug argument is given. A
 * BusinessCardAdapter built in onActivityCreated owns the fields and drives the screen back
 * through this fragment's list, value and index callbacks. refreshFields redraws the rows,
 * onTypeChosen opens the sending dialog, onValueChanged reacts to the send result and
 * onIndexSelected scrolls. Activity and permission results are passed on to every field organizer
 * of the adapter, and stopping the fragment cancels pending captcha requests.
 */
package ir.briravik.business.ui;

import af.briravik.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.app.ToolbarActivity;
import ir.briravik.business.controller.card.BusinessCardAdapter;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.controller.listeners.IndexListener;
import ir.briravik.controller.listeners.ValueListener;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.util.PermissionUtils;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.InputFieldListView;

public final class BusinessCreateFragment extends Fragment implements BaseListController, ValueListener, IndexListener {

    /**
     * Created in onActivityCreated. The result and permission callbacks below iterate its
     * organizers, so they rely on it existing by then.
     */
    public BusinessCardAdapter controller;
    private String slug;
    private InputFieldListView fieldList;
    private ProgressDialog progressDialog;
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slug = getArguments().getString("slug");
        }
        // The contacts explanation dialog shows only while the permission is missing and the
        // cntcperm preference, true by default, has not been cleared by an earlier denial.
        if (!PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.GET_ACCOUNTS) &&
                BriravikApp.getInstance()
                        .getSharedPreferences("briravik.pref", Context.MODE_PRIVATE)
                        .getBoolean("cntcperm", true)) {
            // Request code 203 is matched in onRequestPermissionsResult to handle the contacts
            // answer.
            PermissionUtils.createPermissionDialog(getActivity(), new String[]{android.Manifest.permission.GET_ACCOUNTS},
                    203, R.string.permission_contacts_explanation).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_business_create, container, false);
        progressView = layout.findViewById(R.id.progressBar);
        fieldList = (InputFieldListView) layout.findViewById(R.id.field_list_view);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity context = getActivity();
        // A slug means an existing card is being edited, so the toolbar title changes to match.
        // The activity must be a ToolbarActivity for the cast.
        if (slug != null) {
            ((ToolbarActivity) context).toolbarHelper.setTitleRes(R.string.activity_title_edit_business);
        } else {
            ((ToolbarActivity) context).toolbarHelper.setTitleRes(R.string.activity_title_add_business);
        }
        // Built after onCreateView, so progressView and fieldList already exist when the adapter
        // calls back. This fragment serves as all three listeners.
        controller = new BusinessCardAdapter(getActivity(), this, this, this, slug);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it during an upload. Only onValueChanged,
        // hideProgress or dismissProgressDialog close it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideProgress() {
        // Hides the inline progress bar and the sending dialog.
        progressView.setVisibility(View.GONE);
        dismissProgressDialog();
    }


    @Override
    public void refreshFields() {
        progressView.setVisibility(View.GONE);
        fieldList.fieldContainer.removeAllViews();
        // Each row is rebuilt from the adapter with no view to reuse, so every refresh replaces
        // all child views in adapter order.
        for (int i = 0; i < controller.getCount(); i++) {
            fieldList.fieldContainer.addView(controller.getView(i, null, null));
        }
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void dismissProgressDialog() {
        // Skips the dismiss once the fragment has lost its view, such as after onDestroyView.
        if (getView() != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each organizer receives every result unfiltered; this fragment does not check the
        // request code itself.
        for (BusinessFieldOrganizer organizer : controller.organizers) {
            organizer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SharedPreferences sharedPreferences;
        switch (requestCode) {
            case 201:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), R.string.permission_storage_granted, Toast.LENGTH_SHORT).show();
                    BriravikApp.getInstance().getAnalyticsHolder();
                    AnalyticsTracker.trackEvent("permission", "accepted", "storage");
                } else {
                    Toast.makeText(getActivity(), R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
                    sharedPreferences = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
                    // Storing the rationale flag stops future prompts once the user has chosen not
                    // to be asked again, because shouldShowRequestPermissionRationale then returns
                    // false. Case 203 does the same for contacts under cntcperm.
                    sharedPreferences.edit().putBoolean("strgperm",
                            shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                            .commit();
                    BriravikApp.getInstance().getAnalyticsHolder();
                    AnalyticsTracker.trackEvent("permission", "denied", "storage");
                }
                break;
            case 203:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), R.string.permission_contacts_granted, Toast.LENGTH_SHORT).show();
                    BriravikApp.getInstance().getAnalyticsHolder();
                    AnalyticsTracker.trackEvent("permission", "accepted", "contacts");
                } else {
                    Toast.makeText(getActivity(), R.string.permission_contacts_denied, Toast.LENGTH_SHORT).show();
                    sharedPreferences = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("cntcperm",
                            shouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS))
                            .commit();
                    BriravikApp.getInstance().getAnalyticsHolder();
                    AnalyticsTracker.trackEvent("permission", "denied", "contacts");
                }
                break;

        }
        // Organizers are told after the fragment's own handling, for every request code, including
        // ones the switch does not handle.
        for (BusinessFieldOrganizer organizer : controller.organizers) {
            organizer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTypeChosen(ApiMethod method) {
        String message = BriravikApp.getInstance().getString(R.string.sending);
        // Picks the dialog text by upload kind: videos and photos have their own messages, and any
        // other method shows the generic sending text.
        if (method == ApiMethod.UPLOAD_POST_VIDEOS) {
            message = BriravikApp.getInstance().getString(R.string.sending_post_video);
        } else if (method == ApiMethod.UPLOAD_POST_PHOTOS) {
            message = BriravikApp.getInstance().getString(R.string.sending_post_image);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }


    @Override
    public void onValueChanged(String token, String userToken) {
        // The dialog closes on every result, even when token is null or empty and nothing else
        // happens.
        progressDialog.dismiss();
        if (token != null && !token.equals("")) {
            // With a slug, an edit was sent: the token is shown as the dialog message, and OK
            // returns RESULT_OK to the caller.
            if (getActivity() != null && !TextUtils.isEmpty(slug)) {
                new MultiButtonDialog(getActivity(), R.string.send_business_card, token, R.string.ok, 0, false) {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onNeutral() {

                    }

                    @Override
                    public void onNegative() {
                    }
                }.show();
            } else if (TextUtils.isEmpty(userToken)) {
                // With no user token, the token text is shown as a toast before the activity
                // finishes.
                BriravikToast.show(BriravikApp.getInstance(), token);
                getActivity().finish();
            } else {
                // Otherwise the business profile for userToken opens through a deep link, and this
                // activity finishes behind it.
                startActivity(DeepLinkIntents.businessIntent(userToken, "profile"));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Rows are added in adapter order in refreshFields, so an adapter index and a row position
        // coincide.
        fieldList.scrollToItem(index);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controller != null) {
            // Cancels the captcha request actions the adapter lists whenever the fragment stops,
            // provided the adapter has been created.
            ApiClient.getInstance().cancelAll(BusinessCardAdapter.getCaptchaActions());
        }
    }
}
