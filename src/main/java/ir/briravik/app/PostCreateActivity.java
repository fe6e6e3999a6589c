/*
 * Hosts the post form fragment in R.id.main and carries out its toolbar actions: send validates
 * the form and starts the media upload, discard clears drafts, and save-draft stores them. A post
 * counts as new only when the extras carry no management token and no business-card flag; only new
 * posts get drafts and the draft menu item. A terms screen is required on first creation. Activity
 * results are routed by request code to the fragment or to its form adapter.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.briravik.app.fragment.PostCreateFragment;
import ir.briravik.category.CategoryRepository;
import ir.briravik.controller.adapter.PostFormAdapter;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.KeyboardUtils;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.toolbar.ActionItem;
import ir.briravik.widget.toolbar.ToolbarStyle;

public class PostCreateActivity extends ToolbarActivity {

	private PostCreateFragment fragment;

	private String token;
	private boolean businessCardMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_create);
		toolbarHelper.setStyle(ToolbarStyle.DEFAULT);

		// Reuses the fragment that the manager restored after recreation, so a new fragment
		// carrying the intent extras is added only on first creation.
		fragment = (PostCreateFragment) getSupportFragmentManager().findFragmentById(R.id.main);
		if (fragment == null) {
			fragment = new PostCreateFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main, fragment).commit();
		}

		if (getIntent().getExtras() != null) {
			token = getIntent().getExtras().getString(
					"briravik.intent.EXTRA_MANAGEMENT_TOKEN");
			businessCardMode = getIntent().getExtras().getBoolean(
					"briravik.intent.EXTRA_BUSINESS_CARD_MODE");
		}
		// Runs only on a fresh start, so the terms screen is not shown again on recreation.
		// Cancelling it closes this activity through request 3008 below.
		if(savedInstanceState == null && !AcceptTermsActivity.isTermsAccepted(PostCreateActivity.this)) {
			startActivityForResult(new Intent(PostCreateActivity.this, AcceptTermsActivity.class), 3008);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MetaUpdater.checkNow(false);
	}

	@Override
	public final void onActionClick(ActionItem item) {

		PostFormAdapter formAdapter = fragment.formAdapter;
		switch (item) {
		case ACTION_SEND:
			// Cleared on each send, so it holds only the organizers that fail in this pass.
			formAdapter.extraOrganizers.clear();

			boolean inputValid = true;

			/**
			 * check if any category is selected
			 * */
			View errorView = (View) formAdapter.headerView
					.findViewById(R.id.error);
			// The root category means no category was chosen, so the header error view is shown.
			if (formAdapter.category
					.equals(CategoryRepository.getInstance().rootCategory)) {
				inputValid = false;
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
			}

			/**
			 * then check if any field is not set (to be careful, we "and" these
			 * conditions!)
			 * */
			for (FieldOrganizer organizer : formAdapter.organizers) {
				// Every organizer is checked even after one fails, so all failing fields are
				// collected, not just the first.
				boolean validInput = organizer.validateInput();
				if (!validInput) {
					formAdapter.extraOrganizers.add(organizer);
					inputValid = false;
				}
				if (organizer.getInputWarning()) {
					formAdapter.extraOrganizers.add(organizer);
					inputValid = false;
				}
			}

			if (!inputValid) {
				// Focus goes to the category header first. Otherwise the loops walk field indexes
				// in order, select the first index whose key matches a failing organizer, and
				// focus that organizer's input.
				if (formAdapter.category
						.equals(CategoryRepository.getInstance().rootCategory)) {
					formAdapter.presenter.onIndexSelected(0);
					formAdapter.headerView.requestFocus();
				} else if (formAdapter.extraOrganizers.size() != 0) {
					for (int i = 0; i < formAdapter.organizersByName.size(); i++) {
						for (FieldOrganizer org : formAdapter.extraOrganizers) {
							if (formAdapter.organizers.get(i).getField()
									.getKey().equals(org.getField().getKey())) {
								formAdapter.presenter.onIndexSelected(i);
								org.getInputView().requestFocus();
								return;
							}
						}
					}
				}
				return;
			}

			// The form is saved as a draft, for new posts only, before uploadMedia starts.
			KeyboardUtils.hideKeyboard(this);
			saveDraft(false);
			formAdapter.uploadMedia();
			return;

		case ACTION_DISCARD:
			// Edits of existing posts leave drafts untouched; only new-post drafts are cleared.
			if (isNewPost())
				formAdapter.clearDrafts();
			finish();
			return;

		case ACTION_SAVE_DRAFT:
			saveDraft(true);
			finish();
			return;
		default:
			break;
		}
	}

	/**
	 * Saves a draft when the back button is pressed.
	 * */
	@Override
	public void onBackPressed() {
		// saveDraft does nothing for existing posts, so for them back simply closes the screen.
		saveDraft(true);
		super.onBackPressed();
	}

	/**
	 * Only new posts are saved. The screen view is tracked under the category path built with the
	 * "/draft/" argument.
	 */
	private void saveDraft(boolean showToast) {
		if (isNewPost()) {
			PostFormAdapter formAdapter = fragment.formAdapter;
			formAdapter.saveDraft();
			if (showToast) {
				BriravikToast.show(this,
						R.string.activity_post_toast_draft_saved);
			}
			BriravikApp
					.getInstance()
					.getAnalyticsHolder()
					.trackScreenView(
							formAdapter.category.buildPath("/draft/"));
		}
	}

	@Override
	public final ActionItem[] getMenuItems() {
		if (isNewPost()) {
			return new ActionItem[] { ActionItem.ACTION_SEND,
					ActionItem.ACTION_SAVE_DRAFT, ActionItem.ACTION_DISCARD };
		}
		return new ActionItem[] { ActionItem.ACTION_SEND,
				ActionItem.ACTION_DISCARD };
	}

	/**
	 * Example: opening with a management token, or with the business-card flag set to true, makes
	 * this false, which removes the draft action and skips draft saving.
	 */
	private boolean isNewPost() {
		return token == null && businessCardMode == false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 129 reloads the category from the returned path, and 9002 retries the upload. An
		// accepted 12000 marks the post as a duplicate before uploading, and a rejected 12000
		// clears the form. A cancelled 3008 closes the activity, and every other code goes to the
		// fragment.
		switch (requestCode) {
		case 129:
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra(Intent.EXTRA_TEXT);
				fragment.reloadCategory(path, null);
			}
			break;
		case 9002:
			if (resultCode == Activity.RESULT_OK) {
				fragment.formAdapter.uploadMedia();
			}
			break;
		case 3008:
		if(resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
			break;
		case 12000:
			if (resultCode == Activity.RESULT_OK) {
				fragment.formAdapter.duplicatePost = true;
				fragment.formAdapter.uploadMedia();
			} else {
				fragment.onClear();
			}
			break;
		default:
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
