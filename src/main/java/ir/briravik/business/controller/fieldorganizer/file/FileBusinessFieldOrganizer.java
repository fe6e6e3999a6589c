/*
 * Base organizer for file fields. It inflates an input layout with a title, an optional
 * placeholder hint, a choose button and a file gallery, and updates those widgets from file counts
 * through setCurrentState. Subclasses supply the picking logic and must return the number of
 * chosen files as an Integer from getInputValue. getInputError compares that number against zero
 * and against the field's photo limit. There is no display form: inflateDisplayView and
 * getDisplayValue throw.
 */
package ir.briravik.business.controller.fieldorganizer.file;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceOption;
import ir.briravik.business.field.ImageField;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.controller.listeners.StateListener;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.InputFileGallery;

/**
 * This class is the base field organizer for file fields.
 */
public abstract class FileBusinessFieldOrganizer extends BusinessFieldOrganizer
        implements ActivityAware, StateListener {

    /**
     * Gallery showing the chosen files.
     */
    protected InputFileGallery gallery;

    /**
     * Activity object.
     */
    protected Activity activity;

    /**
     * Button to create dialog for choosing files.
     */
    protected Button chooseButton;

    /**
     * Underlying {@link ir.briravik.business.field.ChoiceOption} for file
     */
    protected ChoiceOption fileOption;

    protected boolean stateSet = false;

    /**
     * "All" filter option
     */
    protected ChoiceOption allFilterOption =
            new ChoiceOption(-1, getContext().getString(R.string.all_filter), null, true);

    /**
     * Constructs the organizer.
     *
     * @param context Application context.
     * @param field   the field.
     */
    public FileBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
    }

    @Override
    public View inflateDisplayView(String json) {
        // Values of this kind cannot be shown read-only. The exception names the concrete
        // subclass.
        throw new RuntimeException("No generateDisplayView for " + getName() + ".");
    }

    @Override
    public String getDisplayValue(Object value) {
        throw new RuntimeException("No getDisplayValue for " + getName() + ".");
    }

    @Override
    protected View inflateInputView(Object value, int index) {
        BusinessField mBusinessField = getField();

        // gallery and chooseButton are assigned here, so setCurrentState works only after this
        // method has run.
        View view = inflater.inflate(R.layout.field_input_file, null);
        chooseButton = ((Button) view.findViewById(R.id.choose_file));
        TextView titleTextView = ((TextView) view.findViewById(R.id.title_files));
        titleTextView.setText(mBusinessField.getDisplayName());
        addTooltip(view);

        TextView hint = (TextView) view.findViewById(R.id.hint);
        // When the placeholder is null or empty, the hint keeps its layout's default state.
        if (!TextUtils.isEmpty(mBusinessField.getPlaceholder())) {
            hint.setText(mBusinessField.getPlaceholder());
            hint.setVisibility(View.VISIBLE);
        }
        gallery = (InputFileGallery) view.findViewById(R.id.files);
        gallery.setHorizontalFadingEdgeEnabled(true);
        return view;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getInputError() {
        String err = null;
        // The cast requires the field to be an ImageField.
        ImageField imageField = (ImageField) this.field;
        // With zero files on a field whose hasNoInstances() is false, the required-file error
        // wins. Otherwise more files than getMaxPhotos, for example 6 with a limit of 5, gives the
        // limit error, with the limit written through toPersianDigits.
        if (!this.field.hasNoInstances()
                && this.getInputValue().equals(Integer.valueOf(0)))
            err = getContext().getString(R.string.field_error_send_required,
                    imageField.getDisplayName());
        else if ((Integer) this.getInputValue() > imageField.getMaxPhotos()) {
            err = getContext().
                    getString(R.string.field_error_max_files,
                            imageField.getDisplayName(),
                            NumberFormatUtils.toPersianDigits(String.valueOf(imageField.getMaxPhotos())));
        }
        return err;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    @Override
    public void setCurrentState(int count, int remaining) {
        // The gallery is shown and redrawn only when at least one file exists.
        if (count > 0) {
            gallery.setVisibility(View.VISIBLE);
            gallery.refreshViews();
        } else {
            gallery.setVisibility(View.GONE);
        }

        // A remaining count of -1 means there is no storage to keep files in.
        if (remaining == -1) {
            // With -1 the button stays visible but disabled and shows the no-storage text. With 0
            // remaining it is hidden, and negative values other than -1 leave the button as it
            // was.
            chooseButton.setText(getContext().getString(R.string.field_organizer_file_no_sdcard));
            chooseButton.setEnabled(false);
            chooseButton.setVisibility(View.VISIBLE);
        } else if (remaining == 0) {
            chooseButton.setEnabled(false);
            chooseButton.setVisibility(View.GONE);
        } else if (remaining > 0) {
            chooseButton.setEnabled(true);
            chooseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used in both exception messages above.
     */
    private String getName() {
        return getClass().getSimpleName();
    }
}
