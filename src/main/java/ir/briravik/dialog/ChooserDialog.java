/*
 * Shows a list in a dialog with a shared selector drawable. Items come from either a given adapter
 * or a ChooserAdapter over plain titles, and the title is given as a resource id or a string.
 * Every constructor sets the final list view, so setItemClickListener can be called at any time
 * afterward.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.briravik.controller.adapter.ChooserAdapter;

public final class ChooserDialog extends BaseDialog {

    /**
     * Assigned in every constructor from the inflated layout's android.R.id.list view.
     */
    private final ListView listView;

    public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
        // Replaces any click listener set earlier.
        this.listView.setOnItemClickListener(listener);
    }

    public ChooserDialog(Activity activity, ListAdapter adapter, int titleId) {
        // The title comes from a resource id, and the caller supplies the adapter.
        super(activity, titleId);
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_chooser, null);
        this.listView = (ListView) content.findViewById(android.R.id.list);
        this.listView.setSelector(R.drawable.list_item_selector);
        this.listView.setAdapter(adapter);
        addContent(content);
    }

    public ChooserDialog(Activity activity, String[] titles, int titleId) {
        // Titles are wrapped in a ChooserAdapter under a resource-id title.
        super(activity, titleId);
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_chooser, null);
        this.listView = (ListView) content.findViewById(android.R.id.list);
        this.listView.setSelector(R.drawable.list_item_selector);
        this.listView.setAdapter(new ChooserAdapter(activity, titles));
        addContent(content);
    }

    public ChooserDialog(Activity activity, String[] titles, String title) {
        // Same as the previous constructor, but the title is a literal string.
        super(activity, title);
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_chooser, null);
        this.listView = (ListView) content.findViewById(android.R.id.list);
        this.listView.setSelector(R.drawable.list_item_selector);
        this.listView.setAdapter(new ChooserAdapter(activity, titles));
        addContent(content);
    }
}
