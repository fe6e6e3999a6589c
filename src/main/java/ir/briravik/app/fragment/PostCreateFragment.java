/*
 * Hosts the form for creating a post, editing one when a management token is passed, or filling in
 * a business card. onCreate picks the starting category and builds the PostFormAdapter, which
 * onCreateView gives to the field list. Activity and permission results are forwarded to the
 * adapter's field organizers. On pause, valid phone and email values go into autocomplete history,
 * and the draft is saved with the instance state. The adapter's callbacks show or dismiss a shared
 * progress dialog, and onItemSelected rebuilds the form for a loaded post's category. onStop
 * cancels pending submit requests.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Iterator;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.app.ToolbarActivity;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.adapter.PostFormAdapter;
import ir.briravik.controller.fieldorganizer.DraftStore;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.EmailFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.TelephoneFieldOrganizer;
import ir.briravik.controller.listeners.FieldListener;
import ir.briravik.controller.listeners.IndexListener;
import ir.briravik.post.Category;
import ir.briravik.post.FullPost;
import ir.briravik.category.CategoryRepository;
import ir.briravik.c.field.CategoryDraftKey;
import ir.briravik.auth.AutoCompleteHistory;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.util.PermissionUtils;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.InputFieldListView;

public final class PostCreateFragment extends Fragment implements FieldListener, IndexListener {

  private InputFieldListView fieldListView;

  /**
   * Replaced whenever reloadCategory runs, so code must read this field each time rather than keep
   * an earlier reference.
   */
  public PostFormAdapter formAdapter;

  private boolean businessCardMode;

  /**
   * Given to each adapter together with businessCardMode through setBusinessCard.
   */
  private String slug;

  /**
   * When not null, a post is being edited: the title reads edit, the adapter requests manage data,
   * and the draft category is not used.
   */
  private String managementToken;

  private CategoryRepository postManager;

  /**
   * Created in onActivityCreated, so the show and dismiss callbacks rely on that having run.
   */
  private ProgressDialog progressDialog;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.postManager = CategoryRepository.getInstance();
    // The root category is used unless a slug argument or a saved draft gives another one.
    Category startCategory = CategoryRepository.getInstance().rootCategory;
    if (getArguments() != null) {
      this.managementToken = getArguments().getString("briravik.intent.EXTRA_MANAGEMENT_TOKEN");
      this.businessCardMode = getArguments().getBoolean("briravik.intent.EXTRA_BUSINESS_CARD_MODE");
      this.slug = getArguments().getString("slug");
      String categorySlug = getArguments().getString("briravik.intent.EXTRA_CATEGORY_SLUG");
      if (categorySlug != null) {
        // The slug is resolved to an id, and the id to the category that becomes the start.
        int categoryId = this.postManager.getIdBySlug(categorySlug);
        startCategory = this.postManager.findById(categoryId);
      }
    }
    // A new post starts in the category saved with the last draft, if any
    if (managementToken == null && !businessCardMode) {
      // Loads the category path stored for drafts; null means there is none.
      String categoryPath = new DraftStore(new CategoryDraftKey(), getActivity().getApplicationContext()).load();
      if (categoryPath != null) {
        Category checkCategory = CategoryRepository.getInstance().findByPath(categoryPath);
        // A saved path that no longer resolves leaves the earlier choice in place.
        if (checkCategory != null) {
          startCategory = checkCategory;
        }
      }
    }
    this.formAdapter = new PostFormAdapter(getActivity(), startCategory, this, this, managementToken);
    formAdapter.setBusinessCard(businessCardMode, slug);
    if (managementToken != null) {
      formAdapter.requestManage();
    }
    // The contacts dialog appears only while GET_ACCOUNTS is missing and the "cntcperm"
    // preference, true by default, is still set; a denial in onRequestPermissionsResult stores the
    // rationale flag there, so once Android reports that no rationale should be shown, the dialog
    // stops appearing.
    if ((!PermissionUtils.hasPermission(getActivity(), "android.permission.GET_ACCOUNTS")) && (BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getBoolean("cntcperm", true))) {
      PermissionUtils.createPermissionDialog(getActivity(), new String[] { "android.permission.GET_ACCOUNTS" }, 203, R.string.permission_contacts_explanation).show();
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (formAdapter != null) {
      // Only organizers of the telephone and email types are read; the others are skipped.
      Iterator iterator = formAdapter.organizers.iterator();
      while (iterator.hasNext()) {
        FieldOrganizer organizer = (FieldOrganizer)iterator.next();
        if ((organizer instanceof TelephoneFieldOrganizer)) {
          String inputValue = (String)organizer.getInputValue();
          // Only values that pass validation are added to the recent list.
          if (TelephoneFieldOrganizer.validatePhoneNumber(inputValue)) {
            AutoCompleteHistory.addRecent("phone", inputValue);
          }
        }
        if ((organizer instanceof EmailFieldOrganizer)) {
          String inputValue = (String)organizer.getInputValue();
          if (EmailFieldOrganizer.validateEmail(inputValue)) {
            AutoCompleteHistory.addRecent("email", inputValue);
          }
        }
      }
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (formAdapter != null) {
      // The draft is saved each time the instance state is saved.
      formAdapter.saveDraft();
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout inflate = (RelativeLayout)inflater.inflate(R.layout.fragment_post_create, null);
    this.fieldListView = (InputFieldListView)inflate.findViewById(R.id.field_list_view);
    // The adapter was built in onCreate, which runs before this.
    fieldListView.setAdapter(formAdapter);
    return inflate;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity activity = getActivity();
    if (managementToken != null) {
      ((ToolbarActivity)activity).toolbarHelper.setTitleRes(R.string.activity_post_edit_label);
    } else {
      ((ToolbarActivity)activity).toolbarHelper.setTitleRes(R.string.activity_post_send_label);
    }
    this.progressDialog = new ProgressDialog(activity);
    progressDialog.setCancelable(false);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every organizer receives every result and decides for itself whether the request code is its
    // own.
    Iterator iterator = formAdapter.organizers.iterator();
    while (iterator.hasNext()) {
      ((FieldOrganizer)iterator.next()).onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  @TargetApi(value=23)
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      default:
        break;
      case 201:
        // Only the first entry is checked; 0 is the granted value of Android's permission results.
        if ((grantResults.length > 0) && (grantResults[0] == 0)) {
          Toast.makeText(getActivity(), R.string.permission_storage_granted, Toast.LENGTH_SHORT).show();
          BriravikApp.getInstance().getAnalyticsHolder();
          AnalyticsTracker.trackEvent("permission", "accepted", "storage");
        } else {
          Toast.makeText(getActivity(), R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
          // Stores whether a rationale should still be shown; onCreate only checks "cntcperm", the
          // contacts key.
          BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putBoolean("strgperm", shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")).commit();
          BriravikApp.getInstance().getAnalyticsHolder();
          AnalyticsTracker.trackEvent("permission", "denied", "storage");
        }
        break;
      case 203:
        if ((grantResults.length > 0) && (grantResults[0] == 0)) {
          Toast.makeText(getActivity(), R.string.permission_contacts_granted, Toast.LENGTH_SHORT).show();
          BriravikApp.getInstance().getAnalyticsHolder();
          AnalyticsTracker.trackEvent("permission", "accepted", "contacts");
        } else {
          Toast.makeText(getActivity(), R.string.permission_contacts_denied, Toast.LENGTH_SHORT).show();
          BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putBoolean("cntcperm", shouldShowRequestPermissionRationale("android.permission.GET_ACCOUNTS")).commit();
          BriravikApp.getInstance().getAnalyticsHolder();
          AnalyticsTracker.trackEvent("permission", "denied", "contacts");
        }
        break;
    }
    // After this fragment's own handling, all organizers also get the result, for request codes
    // other than 201 and 203 as well.
    Iterator iterator = formAdapter.organizers.iterator();
    while (iterator.hasNext()) {
      ((FieldOrganizer)iterator.next()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Builds a new adapter for the category at the given path, keeping the management token and
   * business card settings; a non-null post is set as postData before the list gets the adapter.
   */
  public final void reloadCategory(String categoryPath, FullPost post) {
    Category category = postManager.findByPath(categoryPath);
    formAdapter = new PostFormAdapter(getActivity(), category, this, this, managementToken);
    formAdapter.setBusinessCard(businessCardMode, slug);
    if (post != null)
      formAdapter.postData = post;
    fieldListView.setAdapter(formAdapter);
  }

  @Override
  public final void onTypeSelected(ApiMethod apiMethod) {
    String defaultMessage = BriravikApp.getInstance().getString(R.string.sending_post);
    String message = defaultMessage;
    // Video and photo uploads get their own messages; any other method shows the general sending
    // text.
    if (apiMethod == ApiMethod.UPLOAD_POST_VIDEOS) {
      message = BriravikApp.getInstance().getString(R.string.sending_post_video);
    } else if (apiMethod == ApiMethod.UPLOAD_POST_PHOTOS) {
      message = BriravikApp.getInstance().getString(R.string.sending_post_image);
    }
    progressDialog.setMessage(message);
    progressDialog.show();
  }

  @Override
  public final void onReset() {
    progressDialog.setMessage(BriravikApp.getInstance().getString(R.string.loading_post));
    progressDialog.show();
  }

  @Override
  public final void onFieldValueChanged(String message, String postToken) {
    // Nothing happens while the fragment is not added.
    if (isAdded()) {
      if (getView() != null) {
        progressDialog.dismiss();
      }
      // A null or empty message ends the handling once the dialog has been dismissed.
      if ((message != null) && (!message.equals(""))) {
        // Without a post token the message is shown in a dialog whose OK closes the activity with
        // RESULT_OK. With a token the post page opens and this screen closes.
        if ((getActivity() != null) && (TextUtils.isEmpty(postToken))) {
          Activity activity = getActivity();
          new MultiButtonDialog(activity, R.string.send_post, message, R.string.ok, 0, false) {

            @Override
            public final void onNegative() {}

            @Override
            public final void onNeutral() {}

            @Override
            public final void onPositive() {
              dialog.dismiss();
              activity.setResult(Activity.RESULT_OK);
              activity.finish();
            }
          }.show();
        } else if (TextUtils.isEmpty(postToken)) {
          BriravikToast.show(BriravikApp.getInstance(), message);
          getActivity().finish();
        } else {
          // With a token, the post page opens with "my_posts" as its source.
          startActivity(DeepLinkIntents.postIntent(null, postToken, null, "my_posts"));
          getActivity().finish();
        }
      } else {
        return;
      }
    }
  }

  @Override
  public final void onClear() {
    if (getView() != null) {
      // The dialog is dismissed only while the fragment still has a view.
      progressDialog.dismiss();
    }
  }

  @Override
  public final void onItemSelected(FullPost post) {
    if (getView() != null) {
      progressDialog.dismiss();
      // The loaded post's category ids are joined into a path, so the form is rebuilt for that
      // category with the post's data.
      reloadCategory(post.category.joinIds(), post);
    }
  }

  @Override
  public final void onIndexSelected(int index) {
    // Scrolls the field list to the item at the given index.
    fieldListView.scrollToItem(index);
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (formAdapter != null) {
      // Cancels pending requests of every submit type the adapter uses.
      ApiClient.getInstance().cancelAll(PostFormAdapter.getSubmitTypes());
    }
  }

}
