/*
 * Shows the ventures of one city as a selectable list, optionally with a map. The initial city,
 * selection and exact position come from the field's JSON value. Choosing another city resets the
 * selection and the exact position. Typing in the search box rebuilds the list adapter but keeps
 * the chosen ids. A tap on the map sets an exact position. The result is returned either at once
 * on a single-choice tap when there is no map, or from the confirm button.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.briravik.c.location.Place;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.adapter.PlaceCursor;
import ir.briravik.dialog.ChooserDialog;
import ir.briravik.widget.toolbar.ToolbarStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the ventures (place4) of a city for PlaceFieldOrganizer (request 2003).
 * In: EXTRA_TEXT, the field's value JSON (p2 city, p4 ventures, destination_latitude/longitude);
 * EXTRA_VENTURE_HAS_MAP (a map where a tap sets an exact position), EXTRA_IS_SINGLE_CHOICE
 * (default true), EXTRA_CAN_CHANGE_CITY (default true), EXTRA_SORT_BY_SELECTION (chosen ventures
 * first). Out: EXTRA_CITY_ID, EXTRA_VENTURE_IDS, and EXTRA_HAS_EXACT_POS with EXTRA_VENTURE_LAT/LNG.
 */
public class ChooseVentureActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback {

    private Place city;
    private PlaceCursor adapter;
    private ListView ventureList;
    private Button cityButton;
    private boolean singleChoice;
    private boolean sortBySelection;
    /**
     * Null means no exact position; it is set by a map tap and cleared when the city changes.
     */
    private LatLng exactPosition;
    /**
     * Non-null only after onMapReady, which happens only when the map extra was true; item taps
     * and showCity check it.
     */
    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_venture);
        toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
        toolbarHelper.setTitleRes(R.string.title_activity_choose_venture);
        Intent intent = getIntent();
        boolean hasMap = intent.getBooleanExtra("briravik.intent.EXTRA_VENTURE_HAS_MAP", false);
        singleChoice = intent.getBooleanExtra("briravik.intent.EXTRA_IS_SINGLE_CHOICE", true);
        sortBySelection = intent.getBooleanExtra("briravik.intent.EXTRA_SORT_BY_SELECTION", false);
        boolean canChangeCity = intent.getBooleanExtra("briravik.intent.EXTRA_CAN_CHANGE_CITY", true);

        List<Integer> selected = new ArrayList<>();
        try {
            // Values read before a parse error are kept. For example, a valid p2 followed by a bad
            // p4 keeps that city with no ventures chosen.
            JSONObject value = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));
            if (value.has("p2"))
                city = PlaceDataSource.getInstance().getPlaceById(value.getInt("p2"));
            // p4 may be an array or a single value. For example, [12,15] selects 12 and 15, while
            // 12 selects just 12.
            Object ventures = value.opt("p4");
            if (ventures instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) ventures).length(); i++)
                    selected.add(((JSONArray) ventures).getInt(i));
            } else if (ventures != null) {
                selected.add(value.getInt("p4"));
            }
            if (value.has("destination_latitude") && value.has("destination_longitude"))
                exactPosition = new LatLng(value.getDouble("destination_latitude"), value.getDouble("destination_longitude"));
        } catch (JSONException | NullPointerException ignored) {
            // No value yet: start from the stored city with nothing chosen.
        }
        // Falls back to the stored city when p2 was absent, parsing stopped before it, or the
        // lookup returned null.
        if (city == null)
            city = PlaceDataSource.getInstance().getStoredCity();

        cityButton = (Button) findViewById(R.id.city);
        cityButton.setEnabled(canChangeCity);
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCity();
            }
        });
        ventureList = (ListView) findViewById(R.id.venture_list);
        ventureList.setOnItemClickListener(this);
        // Must run before the search listener can fire, because afterTextChanged reads the
        // selection from the adapter created here.
        showCity(selected);

        ((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke builds a new filtered adapter seeded with the previous adapter's
                // selected ids, so filtering never drops a choice.
                adapter = new PlaceCursor(ChooseVentureActivity.this, city, s.toString(), adapter.getSelectedIds(), singleChoice);
                ventureList.setAdapter(adapter);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        View mapContainer = findViewById(R.id.map_container);
        mapContainer.setVisibility(hasMap ? View.VISIBLE : View.GONE);
        if (hasMap) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    private void showCity(List<Integer> selected) {
        cityButton.setText(city.getName());
        adapter = new PlaceCursor(this, city, "", selected, singleChoice);
        // Selected ventures move to the top only when a city is shown, not on search rebuilds.
        if (sortBySelection)
            adapter.moveSelectedToTop();
        ventureList.setAdapter(adapter);
        if (map != null)
            showMarkers();
    }

    private void chooseCity() {
        final PlaceDataSource places = PlaceDataSource.getInstance();
        // Dialog positions follow orderedIds, so the tapped position maps back through the same
        // array to its place.
        String[] names = new String[places.orderedIds.length];
        for (int i = 0; i < names.length; i++)
            names[i] = places.placesById.get(places.orderedIds[i]).getName();
        final ChooserDialog dialog = new ChooserDialog(this, names, R.string.choose_city);
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dialog.dismiss();
                city = places.placesById.get(places.orderedIds[position]);
                // The old city's exact position and selection no longer apply, so both are reset.
                exactPosition = null;
                showCity(new ArrayList<Integer>());
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-choice mode, or when a map is shown, taps only toggle; the confirm button
        // returns the result.
        adapter.toggleSelection(position);
        // A single choice is done with one tap, unless an exact position is still to be set.
        if (singleChoice && map == null)
            returnResult();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setInfoWindowAdapter(new VentureMarkerInfoAdapter(this));
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                exactPosition = point;
                showMarkers();
            }
        });
        showMarkers();
    }

    private void showMarkers() {
        // Clearing first stops the earlier exact-position marker from piling up when the map is
        // tapped again.
        map.clear();
        for (Place venture : PlaceDataSource.getInstance().searchChildren(city, "")) {
            map.addMarker(new MarkerOptions().position(venture.toLatLng()).title(venture.getName()));
        }
        if (exactPosition != null) {
            map.addMarker(new MarkerOptions().position(exactPosition).title(getString(R.string.exact_position)));
        }
        // Zoom level 13, centred on the exact position if one is set, otherwise on the city.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(exactPosition != null ? exactPosition : city.toLatLng(), 13));
    }

    void returnResult() {
        Intent data = new Intent();
        data.putExtra("briravik.intent.EXTRA_CITY_ID", city.getId());
        data.putIntegerArrayListExtra("briravik.intent.EXTRA_VENTURE_IDS", adapter.getSelectedIds());
        // EXTRA_HAS_EXACT_POS is always put; the latitude and longitude extras exist only when it
        // is true.
        data.putExtra("briravik.intent.EXTRA_HAS_EXACT_POS", exactPosition != null);
        if (exactPosition != null) {
            data.putExtra("briravik.intent.EXTRA_VENTURE_LAT", exactPosition.latitude);
            data.putExtra("briravik.intent.EXTRA_VENTURE_LNG", exactPosition.longitude);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
