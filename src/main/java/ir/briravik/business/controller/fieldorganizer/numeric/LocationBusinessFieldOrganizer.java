/*
 * Lets the user pick a map position for a field. The button opens ChooseVentureActivity under
 * request code 2003, and onActivityResult stores the returned latitude and longitude and shows
 * them on the button. setActivity must be called before the button is clicked, because the click
 * starts the activity through it. Stored values arrive as a JSON array string and are parsed into
 * a two-element array. getInputValue and getInputError return a result only for fields with
 * exactly one instance.
 */
package ir.briravik.business.controller.fieldorganizer.numeric;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.briravik.app.ChooseVentureActivity;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.NumericField;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.location.Place;
import ir.briravik.controller.listeners.ActivityAware;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationBusinessFieldOrganizer extends BusinessFieldOrganizer implements ActivityAware {
    private Button locationButton;
    boolean enabled = true;
    Activity activity;
    /**
     * Holds latitude then longitude; it stays null until a default value or an activity result
     * sets it.
     */
    private double[] location;

    public LocationBusinessFieldOrganizer(final Context context, final BusinessField field) {
        super(context, field);
    }

    @Override
    public double[] getInputValue() {
        // Fields with any instance count other than 1 report no value.
        return field.getInstanceCount() == 1 ? location : null;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    @Override
    protected Object getEditValue(final Object value) {
        double[] result = null;

        try {
            JSONArray locationArray = new JSONArray(value.toString());
            // Example: "[35.7,51.4]" becomes {35.7, 51.4}. Text that is not a JSON array, or one
            // with fewer than two numbers, throws JSONException and leaves the result null.
            result = new double[]{locationArray.getDouble(0), locationArray.getDouble(1)};
        } catch (JSONException e) {
        }

        return result;
    }

    @Override
    protected View inflateInputView(final Object defaultValue, final int instance) {
        final View view = inflater.inflate(R.layout.field_business_input_venture, null);
        locationButton = (Button) view.findViewById(R.id.input);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The map of ChooseVentureActivity sets the exact position read in onActivityResult.
                activity.startActivityForResult(new Intent(getContext(), ChooseVentureActivity.class)
                        .putExtra("briravik.intent.EXTRA_VENTURE_HAS_MAP", true), 2003);
            }
        });

        if (defaultValue != null) {
            location = (double[]) defaultValue;
            // Locale.ENGLISH keeps a dot separator and ASCII digits on any device. Example:
            // {35.6892, 51.3890} shows as "35.69, 51.39".
            locationButton.setText(String.format(Locale.ENGLISH, "%.2f, %.2f", location[0], location[1]));
        } else {
            // With no default, the button shows the stored city's name only when that city has no
            // children. Otherwise it keeps the layout's text.
            final Place storedCity = PlaceDataSource.getInstance().getStoredCity();
            if (PlaceDataSource.getInstance().countChildren(storedCity) == 0)
                locationButton.setText(storedCity.getName());
        }
        return view;
    }

    @Override
    public String getDisplayValue(final Object value) {
        return null;
    }

    @Override
    public View inflateDisplayView(final String value) {
        final View view = inflater.inflate(R.layout.field_display_generic, null);
        ((TextView) view.findViewById(R.id.text)).setText(getDisplayValue(value));
        return view;
    }

    @Override
    public String getInputError() {
        return field.getInstanceCount() == 1 ? validateInput(getInputValue()) : null;
    }

    private String validateInput(double[] location) {
        final NumericField field = (NumericField) getField();
        for (int i = 0; i < field.getValidators().size(); ++i) {
            field.getValidators().get(i);
        }
        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes and cancelled results are ignored. Missing extras read as 0.0.
        if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            location = new double[]{data.getDoubleExtra("briravik.intent.EXTRA_VENTURE_LAT", 0.0), data.getDoubleExtra("briravik.intent.EXTRA_VENTURE_LNG", 0.0)};
            // Relies on inflateInputView having run, since it sets locationButton.
            locationButton.setText(String.format(Locale.ENGLISH, "%.2f, %.2f", location[0], location[1]));
        }
    }

    public double[] getLocation() {
        return location;
    }

    @Override
    public void setActivity(final Activity activity) {
        this.activity = activity;
    }
}
