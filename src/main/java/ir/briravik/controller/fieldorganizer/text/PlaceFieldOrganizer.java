/*
 * Lets the user pick a city and optionally one or more ventures inside it, both as a post's input
 * value and as a search filter. The input button and the filter view's change button each open
 * ChooseVentureActivity with request code 2003. onActivityResult then writes the picked city,
 * venture ids and optional exact position into shared fields. getInputValue, the display text and
 * getFilterQuery all read those fields. setActivity must be called before display text is built,
 * the filter view is inflated or a chooser is opened, because those paths use activity.
 */
package ir.briravik.controller.fieldorganizer.text;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import ir.briravik.app.ChooseVentureActivity;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.field.PlaceField;
import ir.briravik.c.location.Place;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.post.Category;
import ir.briravik.util.JsonUtils;
import ir.briravik.util.ViewUtils;
import ir.briravik.widget.FilterButtonSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceFieldOrganizer extends FieldOrganizer implements View.OnFocusChangeListener, ActivityAware
{
	// Filter modes: whole city, inside the selected ventures, near the selected ventures
	private final int filterNone = 0x0, filterIn = 0x1, filterNearPlace = 0x2;
	/**
	 * Assigned only in inflateFilterView; the venture toggle's click handler relies on it to open
	 * the chooser when no venture is chosen yet.
	 */
	Button changeVentureButton;
	Activity activity;
	/**
	 * Set from a chooser result only when it reports an exact position, or from coordinates in a
	 * parsed value; getInputValue writes it as destination_latitude and destination_longitude.
	 */
	private LatLng exactPosition;
	/**
	 * Null until inflateFilterView runs, which is why onActivityResult and updateVenturesFieldName
	 * test it; resetFilter does not and needs the filter view first.
	 */
	private FilterButtonSet filterButtonSet;
	private Button inputButton;
	/**
	 * Null until a value is parsed, the stored city is preselected, or a chooser result arrives;
	 * hasRequiredError treats null as missing.
	 */
	private Place selectedCity;
	/**
	 * Holds one of the three filter constants, which double as the filter button ids, so
	 * selectButton(filterMode) highlights the matching button.
	 */
	int filterMode = filterNone;
	/**
	 * Ordered venture ids; the display text, getVenture and getPlaceHierarchy only use the first
	 * one.
	 */
	List<Integer> selectedVentureIds = new ArrayList<Integer>();

	/**
	 * Cleared by inflateEditView so that editing an existing value writes no draft on focus
	 * changes or chooser results.
	 */
	boolean saveDraftOnFocus = true;
	boolean isCityPicker = false;
	

	public PlaceFieldOrganizer(Context context, BaseField field, Category category)
	{
		super(context, field, category);
	}

	/**
	 * The value argument is ignored: only a required field with no selected city is an error,
	 * whatever ventures were picked.
	 */
	public boolean hasRequiredError(String value)
	{
		return (!getField().isOptional() && selectedCity == null);
	}

	@Override
	public String getInputValue()
	{
		JSONObject json = null;
		String inputValue = null;
		try
		{
			json = new JSONObject();
			// With no city selected getId throws, and the catch below turns the whole result into
			// null.
			json.put("p2", selectedCity.getId());
			// p4 is omitted when no venture is chosen; for example city 5 with ventures 12 and 14
			// gives p2 set to 5 and p4 an array holding 12 and 14.
			if (!selectedVentureIds.isEmpty())
				json.put("p4", JsonUtils.toJsonArray(selectedVentureIds));
			if (exactPosition != null)
			{
				json.put("destination_longitude", exactPosition.longitude);
				json.put("destination_latitude", exactPosition.latitude);
			}
			inputValue = json.toString();
		} catch (Exception ignored)
		{
		}
		return inputValue;

	}

	@Override
	public boolean getInputWarning()
	{
		return false;
	}

	@Override
	protected View inflateInputView(String value)
	{
		View inputView = inflater.inflate(R.layout.field_input_venture, null);
		addTooltip(inputView);
		// Read at inflate time and sent to the chooser as the map extra, so the chooser shows a
		// map only for fields whose hasMap is true.
		isCityPicker = ((PlaceField)field).hasMap();
		inputButton = (Button) inputView.findViewById(R.id.input);
		inputButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewUtils.disableTemporarily(inputButton);
				Intent chooseIntent = new Intent(getContext(), ChooseVentureActivity.class);
				// The current value is passed so the chooser opens on the present selection;
				// request code 2003 is the only one onActivityResult accepts.
				chooseIntent.putExtra(Intent.EXTRA_TEXT, getInputValue());
				chooseIntent.putExtra("briravik.intent.EXTRA_VENTURE_HAS_MAP", isCityPicker);
				activity.startActivityForResult(chooseIntent, 2003);
			}
		});
		if (value != null && value.length() > 0)
		{
			try
			{
				JSONObject json = new JSONObject(value);
				// Becomes the button label: the city name alone, or the city plus joined venture
				// names once p4 is read.
				String separator = "";
				if (json.length() > 0)
				{
					if (json.has("p2"))
					{
						selectedCity = PlaceDataSource.getInstance().getPlaceById(Integer.parseInt(json.getString("p2")));
						separator = selectedCity.getName();
					}
					if (json.has("p4"))
					{
						// p4 may be an array of ids or a single int; a single id is appended to
						// the existing list rather than replacing it.
						if (json.get("p4") instanceof JSONArray)
							selectedVentureIds = JsonUtils.fromJsonString(new JSONArray(json.getString("p4")).toString());
						else
							selectedVentureIds.add(json.getInt("p4"));
						// Uses selectedCity, so a value with p4 but no p2 throws here and the
						// catch leaves the label unset.
						separator = getContext().getString(R.string.city_venture, selectedCity.getName(),
								getSelectedVentureNames());
					}
					// Both coordinates must be present, otherwise any earlier exactPosition is
					// kept.
					if (json.has("destination_longitude") && json.has("destination_latitude"))
					{
						exactPosition = new LatLng(json.getDouble("destination_latitude"),
								json.getDouble("destination_longitude"));
					}
					inputButton.setText(separator);
				}
			} catch (JSONException ignored)
			{
			}
		} else
		{
			// Preselect the stored city only when it has no ventures to choose from
			Place storedCity = PlaceDataSource.getInstance().getStoredCity();
			if (PlaceDataSource.getInstance().countChildren(storedCity) == 0)
			{
				selectedCity = storedCity;
				inputButton.setText(storedCity.getName());
			}
		}
		
		return inputView;
	}

	@Override
	protected View inflateEditView(String value)
	{
		View editView = super.inflateEditView(value);
		boolean hasVenture = false;
		try
		{
			JSONObject json = new JSONObject(value);
			if (json.length() > 0)
			{
				// Edits are allowed only when the stored value has a non-null p4; a city-only
				// value leaves the view disabled even if the field is editable.
				hasVenture = json.has("p4") && !json.isNull("p4");
			}
			// Saved values use lon and lat here, unlike the destination_* keys that getInputValue
			// writes.
			if (json.has("lon") && json.has("lat"))
			{
				exactPosition = new LatLng(json.getDouble("lat"), json.getDouble("lon"));
			}
		} catch (JSONException ignored)
		{
		}
		setViewEnabled(editView, getField().isEditable() && hasVenture);
		saveDraftOnFocus = false;
		isCityPicker = ((PlaceField)field).hasMap();	
		return editView;
	}

	@Override
	public String getDisplayValue(Object value)
	{
		String displayValue = null;
		try
		{
			JSONObject json = new JSONObject(value.toString());
			if (json.length() > 0)
			{
				Place city = null, venture = null;
				if (json.has("p2"))
					city = PlaceDataSource.getInstance().getPlaceById(Integer.parseInt(json.getString("p2")));
				// When p4 is an array only its first id is shown; for example ids 12 and 14
				// display venture 12 alone.
				if (json.has("p4"))
					venture = PlaceDataSource.getInstance().getPlaceById(json.optJSONArray("p4") != null ? json.getJSONArray("p4").getInt(0) : json.getInt("p4"));
				// With no city the result stays null even if a venture was found; with a city but
				// no venture the unselected_place string fills the second slot.
				if (city != null && venture != null)
					displayValue = activity.getString(R.string.field_display_venture_, city.getName(),
							venture.getName());
				else if (city != null)
					displayValue = activity.getString(R.string.field_display_venture_, city.getName(),
							activity.getString(R.string.unselected_place));
			}
		} catch (JSONException e)
		{
		}
		return displayValue;
	}

	@Override
	public String getCurrentFilterValue()
	{
		// The label of the first selected button is used as the filter value, or null when none is
		// selected.
		return filterButtonSet.getSelectedButtons().size() > 0 ? ((CompoundButton) filterButtonSet.getSelectedButtons()
				.get(0)).getText().toString() : null;
	}

	@Override
	public View inflateDisplayView(String value)
	{
		View displayView = inflater.inflate(R.layout.field_display_generic, null);
		isCityPicker = ((PlaceField)field).hasMap();
		((TextView) displayView.findViewById(R.id.text)).setText(getDisplayValue(value));
		return displayView;
	}

	@Override
	protected View inflateFilterView()
	{
		LinearLayout filterView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.filter_place, null);
		// The filter always starts from the stored city, overwriting any city picked earlier.
		selectedCity = PlaceDataSource.getInstance().getStoredCity();
		isCityPicker = ((PlaceField)field).hasMap();
		// Ids already set by setFilterQuery or an earlier result are kept; otherwise the stored
		// ids are loaded.
		if (selectedVentureIds.isEmpty())
			selectedVentureIds = PlaceDataSource.getInstance().getStoredVentureIds();
		filterButtonSet = (FilterButtonSet) filterView.findViewById(R.id.place_button_set);
		filterButtonSet.configure(3, false, true);
		// This option is added first with id 0, equal to filterNone, so selectButton(0) elsewhere
		// returns to the whole-city choice.
		ChoiceOption filterOption = new ChoiceOption(0, getContext().getString(R.string.filter_city_,
				selectedCity.getName()), true);
		filterButtonSet.addButton(filterOption, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				filterMode = filterNone;
				filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
			}
		});
		String toggleButtonText;
		if (selectedVentureIds.isEmpty())
			toggleButtonText = getContext().getString(R.string.filter_choose_venture);
		else
			toggleButtonText = getContext().getString(R.string.filter_venture_, getSelectedVentureNames());
		CompoundButton ventureToggleButton = filterButtonSet.addButton(R.id.filter_selected_ventures, filterIn, toggleButtonText,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With no ventures yet, a click opens the chooser instead of activating a
						// filter that getFilterQuery would drop; onActivityResult then switches
						// the mode to filterIn.
						if (!selectedVentureIds.isEmpty())
						{
							filterMode = filterIn;
							filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
						} else
						{
							changeVentureButton.performClick();
							ViewUtils.disableTemporarily(v);
						}
					}
				});
		ventureToggleButton.setMaxLines(1);
		ventureToggleButton.setEllipsize(TextUtils.TruncateAt.END);
		
		// When an empty-query search of the city's children finds nothing, the in-ventures option
		// is removed from the layout.
		if (PlaceDataSource.getInstance().searchChildren(selectedCity, "").size() == 0)
			ventureToggleButton.setVisibility(View.GONE);

		String placeNearVenture = selectedVentureIds.isEmpty() ? "" : getContext().getString(
				R.string.filter_near_venture_, getSelectedVentureNames());
		CompoundButton nearVentureToggleButton = filterButtonSet.addButton(R.id.filter_selected_near_ventures, filterNearPlace,
				placeNearVenture, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						filterMode = filterNearPlace;
						filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
					}
				});
		nearVentureToggleButton.setMaxLines(1);
		nearVentureToggleButton.setEllipsize(TextUtils.TruncateAt.END);
		// INVISIBLE keeps the button's space, unlike GONE; updateVenturesFieldName makes it
		// visible after a pick.
		if (selectedVentureIds.isEmpty())
			nearVentureToggleButton.setVisibility(View.INVISIBLE);
		// Restores the mode that was set before inflation, for example by setFilterQuery.
		filterButtonSet.selectButton(filterMode);
		changeVentureButton = (Button) filterView.findViewById(R.id.filter_change_venture);
		changeVentureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewUtils.disableTemporarily(changeVentureButton);
				Intent chooseIntent = new Intent(getContext(), ChooseVentureActivity.class);
				chooseIntent.putExtra(Intent.EXTRA_TEXT, getInputValue());
				// The filter chooser uses multiple choice, keeps the city fixed, orders by
				// selection and never shows a map.
				chooseIntent.putExtra("briravik.intent.EXTRA_VENTURE_HAS_MAP", false);
				chooseIntent.putExtra("briravik.intent.EXTRA_IS_SINGLE_CHOICE", false);
				chooseIntent.putExtra("briravik.intent.EXTRA_CAN_CHANGE_CITY", false);
				chooseIntent.putExtra("briravik.intent.EXTRA_SORT_BY_SELECTION", true);
				activity.startActivityForResult(chooseIntent, 2003);
			}
		});
		if (!selectedVentureIds.isEmpty())
		{
			changeVentureButton.setVisibility(View.VISIBLE);

		}
		return filterView;
	}

	@Override
	public boolean isFilterEnabled()
	{
		return filterMode != filterNone;
	}

	@Override
	protected JSONArray getFilterQuery() throws JSONException
	{
		JSONArray result = null;
		switch (filterMode)
		{
		case filterIn:
		case filterNearPlace:
			// For example filterNearPlace with ids 12 and 14 builds the place4 query with
			// IN_NEAR_PLACE and an array holding 12 and 14.
			FilterOperator op = (filterMode == filterIn) ? FilterOperator.IN : FilterOperator.IN_NEAR_PLACE;
			if (!selectedVentureIds.isEmpty())
			{
				result = FieldOrganizer.toJSONObject("place4", op, JsonUtils.toJsonArray(selectedVentureIds));
			} else
			{
				// An in or near filter with no ventures cannot be expressed, so the mode and the
				// buttons fall back to the whole city and no query is returned.
				filterMode = filterNone;
				filterButtonSet.selectButton(0);
			}
			break;
		case filterNone:
		default:
			break;
		}

		return result;
	}

	@Override
	public void setFilterQuery(JSONArray query)
	{
		try
		{
			// Index 1 holds the operator code and index 2 optionally holds the id list as a
			// string; without index 2 the current ids are kept.
			FilterOperator op = FilterOperator.fromValue(query.getInt(1));
			switch (op)
			{
			case IN:
				filterMode = filterIn;
				break;
			case IN_NEAR_PLACE:
				filterMode = filterNearPlace;
				break;
			default:
				filterMode = filterNone;
				break;
			}
			if (query.length() > 2)
				selectedVentureIds = JsonUtils.fromJsonString(query.getString(2));
		} catch (JSONException e)
		{
			// Any malformed query leaves the filter inactive.
			filterMode = filterNone;
		}
	}

	@Override
	public String getInputError()
	{
		String inputError = null;
		if (hasRequiredError(getInputValue()))
		{
			inputError = getContext().getString(R.string.field_error_required, field.getTitle());
		}
		return inputError;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// The error is shown only when focus is lost, while a draft is saved on any focus change
		// when drafts are enabled.
		if (!hasFocus)
			showError(getInputError());
		if (saveDraftOnFocus)
			saveDraft();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Replies to other requests and cancelled picks change nothing.
		if ((requestCode != 2003) || resultCode != Activity.RESULT_OK)
			return;
		// A pick made while no filter was active turns on the in-ventures filter, so a choice from
		// the filter view takes effect at once.
		if (filterMode == filterNone)
			filterMode = filterIn;
		// A missing city id arrives as -1 and is looked up like any other id.
		int cityId = data.getIntExtra("briravik.intent.EXTRA_CITY_ID", -1);
		selectedCity = PlaceDataSource.getInstance().getPlaceById(cityId);
		ArrayList<Integer> ventureIds = data.getIntegerArrayListExtra("briravik.intent.EXTRA_VENTURE_IDS");
		// A null list clears the selection.
		if (ventureIds != null)
			selectedVentureIds = ventureIds;
		else
			selectedVentureIds.clear();
		String separator = selectedCity.getName();
		if (!selectedVentureIds.isEmpty())
		{
			// Only non-empty selections are stored, so clearing ventures leaves the stored ids
			// unchanged.
			PlaceDataSource.getInstance().storeVentureIds(selectedVentureIds);
			separator = getContext().getString(R.string.city_venture, selectedCity.getName(), getSelectedVentureNames());
			updateVenturesFieldName();
		}
		// The position is replaced only when the result reports one; otherwise the earlier
		// position stays.
		if (data.getExtras().getBoolean("briravik.intent.EXTRA_HAS_EXACT_POS", false))
			exactPosition = new LatLng(data.getDoubleExtra("briravik.intent.EXTRA_VENTURE_LAT", 0),
					data.getDoubleExtra("briravik.intent.EXTRA_VENTURE_LNG", 0));
		if (filterButtonSet != null)
		{
			filterButtonSet.selectButton(filterMode);
			changeVentureButton.setVisibility(View.VISIBLE);
		}
		if (inputButton != null)
			inputButton.setText(separator);
		// In filter use the listener receives the new state; in form use the draft is saved,
		// unless editing, and the input is validated.
		if (filterModifiedListener != null)
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
		else
		{
			if (saveDraftOnFocus)
				saveDraft();
			validateInput();
		}
	}

	private void updateVenturesFieldName()
	{
		if (filterButtonSet != null)
		{
			// Relabels both venture buttons and makes them visible, undoing the GONE and INVISIBLE
			// set in inflateFilterView.
			CompoundButton v = (CompoundButton) filterButtonSet.findViewById(R.id.filter_selected_ventures);
			v.setText(getContext().getString(R.string.filter_venture_, getSelectedVentureNames()));
			v.setVisibility(View.VISIBLE);
			v = (CompoundButton) filterButtonSet.findViewById(R.id.filter_selected_near_ventures);
			v.setText(getContext().getString(R.string.filter_near_venture_, getSelectedVentureNames()));
			v.setVisibility(View.VISIBLE);
		}

	}

	private String getSelectedVentureNames()
	{
		String selectedVentureNames = "";
		if (!selectedVentureIds.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			// Joins names with the comma_character string and a space; for ids 3 and 7 this gives
			// name 3, separator, then name 7, and nothing follows the last name.
			for (int i = 0; i < selectedVentureIds.size(); i++)
			{
				sb.append(PlaceDataSource.getInstance().getPlaceById(selectedVentureIds.get(i)).getName());
				if (i < selectedVentureIds.size() - 1)
					sb.append(activity.getString(R.string.comma_character)).append(" ");
			}
			selectedVentureNames = sb.toString();
		}
		return selectedVentureNames;
	}

	@Override
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public ArrayList<Place> getPlaceHierarchy()
	{
		ArrayList<Place> locationList = new ArrayList<Place>();
		// An optional field with no city gives an empty list; otherwise the city comes first,
		// followed by the first venture if there is one.
		if (!getField().isOptional() || selectedCity != null)
		{
			locationList.add(selectedCity);
			if (!selectedVentureIds.isEmpty())
			{
				locationList.add(PlaceDataSource.getInstance().getPlaceById(selectedVentureIds.get(0)));
			}
		}
		return locationList;
	}

	public LatLng getExactPosition()
	{
		return exactPosition;
	}

	public Place getVenture(String inputValue)
	{
		Place venture = null;
		try
		{
			JSONObject json = new JSONObject(inputValue);
			if (json.length() > 0)
			{
				if (json.has("p4"))
				{
					// Returns only the first venture of an array p4, or null when p4 is absent or
					// the text is not JSON.
					venture = PlaceDataSource.getInstance().getPlaceById(json.optJSONArray("p4") != null ? json.getJSONArray("p4").getInt(0) : json.getInt("p4"));
				}
			}
		} catch (JSONException ignored)
		{
		}
		return venture;
	}

	@Override
	public void resetFilter()
	{
		filterMode = filterNone;
		// Selects the whole-city button (id 0) and notifies the listener, so the filter view must
		// already be inflated.
		filterButtonSet.selectButton(0);
		if (filterModifiedListener != null)
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());

	}

}
