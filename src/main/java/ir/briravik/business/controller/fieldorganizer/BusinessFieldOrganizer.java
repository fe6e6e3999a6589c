package ir.briravik.business.controller.fieldorganizer;

import af.briravik.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.briravik.business.field.BusinessField;
import ir.briravik.widget.BriravikToast;

/**
 * Ties one business card field to its views: an input view (empty, or filled from the card being
 * edited) and a display view. Subclasses are created through FieldType.createOrganizer and need a
 * public (Context, BusinessField) constructor.
 */
public abstract class BusinessFieldOrganizer {
    protected final BusinessField field;
    protected final LayoutInflater inflater;
    private final Context context;
    private View inputView;

    public BusinessFieldOrganizer(Context context, BusinessField field) {
        this.context = context;
        this.field = field;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public BusinessField getField() {
        return field;
    }

    /**
     * Inflates the input view once, empty. getEditView shares the same view, so whichever is called
     * first decides the content.
     */
    public View getInputView() {
        if (inputView == null) {
            inputView = inflateInputView(null, 0);
        }
        return inputView;
    }

    /**
     * Inflates the input view once, filled from the card's stored value of this field.
     */
    public View getEditView(Object value) {
        if (inputView == null) {
            inputView = inflateInputView(getEditValue(value), 0);
        }
        return inputView;
    }

    /**
     * Shows the tool tip button of the view when the field has a tip; a click shows the tip.
     */
    protected void addTooltip(View view) {
        final String tip = field.getTip();
        if (tip.length() > 0) {
            View toolTip = view.findViewById(R.id.tool_tip);
            toolTip.setVisibility(View.VISIBLE);
            toolTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BriravikToast.show(v.getContext(), tip);
                }
            });
        }
    }

    /**
     * True when a value is given and does not match the pattern; no value is left to the required
     * check.
     */
    protected boolean hasRegexError(String value, String pattern) {
        return value != null && !value.matches(pattern);
    }

    /**
     * Shows the message under the input, or hides it when the message is null.
     */
    public void showError(String message) {
        TextView errorView = (TextView) getInputView().findViewById(R.id.error);
        errorView.setText(message);
        errorView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Builds the input view for one instance of the field, filled with the value when not null.
     */
    protected abstract View inflateInputView(Object value, int index);

    public abstract View inflateDisplayView(String value);

    public abstract String getDisplayValue(Object value);

    /**
     * Returns the error message of the current input, or null when it is valid.
     */
    public abstract String getInputError();

    public abstract boolean getInputWarning();

    /**
     * Turns the value stored in the card into the value inflateInputView expects.
     */
    protected abstract Object getEditValue(Object current);

    public abstract Object getInputValue();
}
