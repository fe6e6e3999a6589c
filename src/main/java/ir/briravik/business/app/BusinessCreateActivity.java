package ir.briravik.business.app;

import af.briravik.R;

import android.content.Intent;
import android.os.Bundle;

import ir.briravik.app.ToolbarActivity;
import ir.briravik.business.controller.card.BusinessCardAdapter;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.ui.BusinessCreateFragment;
import ir.briravik.widget.toolbar.ActionItem;
import ir.briravik.widget.toolbar.ToolbarStyle;

/**
 * Hosts BusinessCreateFragment: a new business card, or the card whose slug is given in the
 * "slug" extra. Send checks every field and then submits the card with its photos.
 */
public class BusinessCreateActivity extends ToolbarActivity {

    private BusinessCreateFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        toolbarHelper.setStyle(ToolbarStyle.DEFAULT);

        fragment = (BusinessCreateFragment) getSupportFragmentManager().findFragmentById(R.id.main);
        if (fragment == null) {
            fragment = new BusinessCreateFragment();
            // The fragment reads the "slug" argument: with one it edits that card.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main, fragment).commit();
        }
    }

    @Override
    public final void onActionClick(ActionItem item) {
        BusinessCardAdapter controller = fragment.controller;
        switch (item) {
            case ACTION_SEND:
                // Every field shows its own error; the list scrolls to the first failing one.
                int firstError = -1;
                for (int i = 0; i < controller.organizers.size(); i++) {
                    BusinessFieldOrganizer organizer = controller.organizers.get(i);
                    String error = organizer.getInputError();
                    organizer.showError(error);
                    if (error != null && firstError == -1) {
                        firstError = i;
                    }
                }
                if (firstError != -1) {
                    controller.presenter.onIndexSelected(firstError);
                    return;
                }
                controller.submitWithPhotos();
                return;
            case ACTION_DISCARD:
                finish();
                return;
            default:
                break;
        }
    }

    @Override
    public final ActionItem[] getMenuItems() {
        return new ActionItem[]{ActionItem.ACTION_SEND, ActionItem.ACTION_DISCARD};
    }

    /**
     * The field organizers start the camera, gallery and crop apps from this activity, so their
     * results are passed on to the fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
