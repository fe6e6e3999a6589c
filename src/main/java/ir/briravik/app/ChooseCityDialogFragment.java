/*
 * Shows a searchable list of cities in a dialog and reports the chosen city to the host activity
 * through OnResultListener; onAttach throws if the host does not implement it. Picking a city does
 * the following in order: saves the previous city's name, stores the new city unless a specific
 * cityId was passed, delivers RESULT_OK with the name and id, logs a screen view, and removes the
 * dialog. If the dialog detaches without a pick, RESULT_CANCELED with null data is delivered
 * instead.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.briravik.controller.adapter.CityAdapter;
import ir.briravik.c.location.Place;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.util.DeviceInfo;

public final class ChooseCityDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private int requestCode;
	private int cityId;
	/**
	 * Package-visible. Click positions index directly into its cities list.
	 */
	CityAdapter cityAdapter;

	private OnResultListener resultListener;
	/**
	 * Set once a pick has been handled, so onDetach does not also send a cancel.
	 */
	private boolean resultDelivered = false;

	public static ChooseCityDialogFragment newInstance(int requestCode) {
		// A cityId of -1 means no specific city, so a pick is also stored as the current city.
		return newInstance(requestCode, -1);
	}

	public static ChooseCityDialogFragment newInstance(int requestCode, int cityId) {
		ChooseCityDialogFragment fragment = new ChooseCityDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", requestCode);
		bundle.putInt("extra_city_id", cityId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay 0. cityId is then 0, not -1, so a pick is not stored
		// as the current city.
		if (getArguments() != null) {
			requestCode = getArguments().getInt("request_code");
			cityId = getArguments().getInt("extra_city_id");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_choose_city, container, false);
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		((TextView) v.findViewById(R.id.title)).setText(R.string.choose_city);

		EditText search = (EditText) v.findViewById(R.id.search_input);
		search.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_action_search_light, 0);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each text change refilters the adapter. Android's Filter runs asynchronously, so
				// the list updates shortly after the keystroke.
				cityAdapter.getFilter().filter(arg0);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		cityAdapter = new CityAdapter(getActivity());
		// When the adapter has no cities, local_meta_version and meta_last_check are both reset to
		// 0, each in its own commit. The list itself is not reloaded here.
		if (cityAdapter.getCount() == 0) {
			SharedPreferences preferences = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
			preferences.edit().putInt("local_meta_version", 0).commit();
			preferences.edit().putLong("meta_last_check", 0).commit();
		}

		ListView list = (ListView) v.findViewById(android.R.id.list);
		list.setDividerHeight(0);
		list.setAdapter(cityAdapter);
		list.setSelector(R.drawable.list_item_selector);
		list.setDrawSelectorOnTop(true);
		list.setOnItemClickListener(this);
		return v;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads from the adapter's cities list, which the search filter can narrow, so the
		// position must match what that list currently holds.
		Place city = cityAdapter.cities.get(position);
		Place previousCity = PlaceDataSource.getInstance().getStoredCity();
		// Saves the old city's name under prvcty before the new city can replace it.
		if (previousCity != null) {
			BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit().putString(
					"prvcty", previousCity.getName()).commit();
		}
		if (cityId == -1) {
			PlaceDataSource.getInstance().storeCity(city.getId());
		}
		if (resultListener != null) {
			Intent data = new Intent();
			data.putExtra(Intent.EXTRA_TITLE, city.getName());
			data.putExtra("city_id", city.getId());
			resultListener.deliverResult(requestCode, Activity.RESULT_OK, data);
		}
		// Set even when no listener is attached, so onDetach never sends a cancel after a pick.
		resultDelivered = true;
		// The returned value is discarded.
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView("/location/" + city.getName());
		DeviceInfo.getInstance().updateUserAgent();
		// Removing the fragment detaches it. onDetach then sees resultDelivered and skips the
		// cancel.
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message naming the host, so a wrong host fails as
			// soon as the fragment attaches.
			resultListener = (OnResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnResultListener");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Covers any detach before a pick, such as a back press, a touch outside the dialog, or
		// the host being torn down.
		if (!resultDelivered && resultListener != null) {
			resultListener.deliverResult(requestCode, Activity.RESULT_CANCELED, null);
		}
		// Cleared so the detached fragment keeps no reference to the activity.
		resultListener = null;
	}
}
