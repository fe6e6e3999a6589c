// Stand-in for Google Maps' GoogleMap: keeps the markers, the camera and the listeners the app
// sets; nothing is drawn from tiles. Tests act as the user through click(LatLng) and
// clickMarker(Marker).
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final ViewGroup container;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    /** container is the map's view, where an info window is shown; may be null. */
    GoogleMap(ViewGroup container) {
        this.container = container;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        closeInfoWindow();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- what the stand-in keeps, and the user's actions, for tests ----

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void click(LatLng point) {
        closeInfoWindow();
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    /** A tap on a marker: the marker's info window opens. */
    public void clickMarker(Marker marker) {
        closeInfoWindow();
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null)
                infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow != null && container != null)
            container.addView(infoWindow);
    }

    private void closeInfoWindow() {
        if (infoWindow != null && container != null)
            container.removeView(infoWindow);
        infoWindow = null;
    }
}
