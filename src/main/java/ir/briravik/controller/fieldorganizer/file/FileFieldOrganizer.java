/*
 * Base for form fields that collect files. It builds the input view (title, an optional hint, a
 * choose button and a horizontal gallery) and a two-button filter that switches between "all" and
 * a "has file" choice supplied by a subclass. The shared filterEnabled flag is set by the second
 * filter button and by setFilterQuery, and cleared by the first button and by resetFilter. Each
 * change is reported to filterModifiedListener along with the text of the selected button.
 * setCurrentState takes a file count and a slot count and uses them to show or hide the gallery
 * and the choose button. The display-side methods throw a RuntimeException.
 */
package ir.briravik.controller.fieldorganizer.file;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.BoundedField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.post.Category;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.controller.listeners.StateListener;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.FilterButtonSet;
import ir.briravik.widget.InputFileGallery;

import org.json.JSONArray;

public abstract class FileFieldOrganizer extends FieldOrganizer implements ActivityAware, StateListener {
    public FileFieldOrganizer(Context context, BaseField field, Category category) {
        super(context, field, category);
    }

    private String getName() {
        return getClass().getSimpleName();
    }

    /**
     * True while the "has file" button is selected. Subclasses read it when they build their
     * filter query.
     */
    protected boolean filterEnabled = false;

    protected Button chooseButton;
    protected InputFileGallery gallery;

    protected FilterButtonSet filterButtons;
    /**
     * Null here until a subclass assigns it. ImageFieldOrganizer does so in its constructor,
     * before inflateFilterView adds it as the second button (index 1).
     */
    protected ChoiceOption hasImageFilter;
    /**
     * First filter button (index 0). resetFilter goes back to it.
     */
    protected ChoiceOption allFilter = new ChoiceOption(0, getContext().getString(R.string.all_filter), true);

    protected Activity activity;

    @Override
    protected View inflateInputView(String currentValue) {
        BaseField f = getField();
        View view = inflater.inflate(R.layout.field_input_file, null);
        chooseButton = (Button) view.findViewById(R.id.choose_file);
        ((TextView) view.findViewById(R.id.title_files)).setText(f.getTitle());
        addTooltip(view);
        TextView hint = (TextView) view.findViewById(R.id.hint);
        if (!TextUtils.isEmpty(f.getHint())) {
            hint.setText(f.getHint());
            hint.setVisibility(View.VISIBLE);
        }
        // gallery and chooseButton are set only here, so setCurrentState must not run before this
        // method.
        gallery = (InputFileGallery) view.findViewById(R.id.files);
        gallery.setHorizontalFadingEdgeEnabled(true);
        return view;
    }

    @Override
    public View inflateDisplayView(String data) {
        throw new RuntimeException("No generateDisplayView for " + getName() + ".");
    }

    @Override
    protected View inflateFilterView() {
        filterButtons = new FilterButtonSet(getContext(), 2, false);
        filterButtons.addButton(allFilter, new FilterModifiedListener() {
            @Override
            public void onFilterModified(String value, boolean change) {
                // Only a real change flips the flag and notifies the listener.
                if (change) {
                    filterEnabled = false;
                    if (filterModifiedListener != null)
                        filterModifiedListener.onFilterChanged(getCurrentFilterValue(), filterEnabled);
                }
            }
        });
        filterButtons.addButton(hasImageFilter, new FilterModifiedListener() {
            @Override
            public void onFilterModified(String value, boolean change) {
                if (change) {
                    filterEnabled = true;
                    if (filterModifiedListener != null)
                        filterModifiedListener.onFilterChanged(getCurrentFilterValue(), filterEnabled);
                }
            }
        });
        // Restores the "has file" selection when the flag was already set, for example by
        // setFilterQuery before this view existed.
        if (filterEnabled) {
            filterButtons.selectButton(1);
        }
        return filterButtons;
    }

    @Override
    public String getCurrentFilterValue() {
        // Gives the text of the first selected button, or null when none is selected.
        // filterButtons must already exist, so inflateFilterView must have run.
        return filterButtons.getSelectedButtons().size() > 0 ? ((CompoundButton) filterButtons.getSelectedButtons().get(0)).getText().toString() : null;
    }

    @Override
    public String getDisplayValue(Object data) {
        throw new RuntimeException("No getDisplayValue for " + getName() + ".");
    }

    @Override
    public String getInputError() {
        // Assumes the field is a BoundedField and that getInputValue returns an Integer file
        // count. The required check comes first. Example: with max 5 and 6 files, the max-files
        // error is returned with 5 shown in Persian digits.
        BoundedField f = (BoundedField) field;
        if (!field.isOptional() && getInputValue().equals(0)) {
            return getContext().getString(R.string.field_error_send_required,
                    f.getTitle());
        } else if ((Integer) getInputValue() > f.getMax()) {
            return getContext().getString(R.string.field_error_max_files,
                    f.getTitle(), NumberFormatUtils.toPersianDigits(String.valueOf(f.getMax())));
        }
        return null;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    @Override
    public void resetFilter() {
        filterEnabled = false;
        // Index 0 is allFilter. The listener is notified even if that button was already selected.
        filterButtons.selectButton(0);
        if (filterModifiedListener != null)
            filterModifiedListener.onFilterChanged(getCurrentFilterValue(), filterEnabled);
    }

    @Override
    public void setActivity(Activity a) {
        activity = a;
    }

    @Override
    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    @Override
    public void setCurrentState(int fileCount, int sdcardState) {
        // With no files the gallery is removed from the layout; otherwise it is shown and redrawn.
        if (fileCount > 0) {
            gallery.setVisibility(View.VISIBLE);
            gallery.refreshViews();
        } else {
            gallery.setVisibility(View.GONE);
        }
        // -1 keeps the button visible but disabled, with the no-sdcard text. 0 hides it. Any
        // positive value enables it. Example from ImageFieldOrganizer: max 5 with 5 images passes
        // 0, so the button disappears.
        if (sdcardState == -1) {
            chooseButton.setText(getContext().getString(R.string.field_organizer_file_no_sdcard));
            chooseButton.setEnabled(false);
            chooseButton.setVisibility(View.VISIBLE);
        } else if (sdcardState == 0) {
            chooseButton.setEnabled(false);
            chooseButton.setVisibility(View.GONE);
        } else if (sdcardState > 0) {
            chooseButton.setEnabled(true);
            chooseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFilterQuery(JSONArray filterQuery) {
        // The query's contents are ignored; any call just turns the "has file" filter on.
        filterEnabled = true;
    }
}
