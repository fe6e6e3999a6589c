// Stand-in for Google Maps' GoogleMap: keeps the markers, the camera (and the bounds last fitted)
// and the listeners the app sets; nothing is drawn from tiles. Tests act as the user through
// click(LatLng) and clickMarker(Marker).
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final ViewGroup container;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private LatLngBounds bounds;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    /** container is the map's view, where an info window is shown; may be null. */
    GoogleMap(ViewGroup container) {
        this.container = container;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        closeInfoWindow();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (update.bounds != null)
            bounds = update.bounds;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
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

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- what the stand-in keeps, and the user's actions, for tests ----

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The bounds last fitted with newLatLngBounds, or null. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The info window view that is shown, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    public void click(LatLng point) {
        closeInfoWindow();
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    /** A tap on a marker: the listener may consume it, else the marker's info window opens. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        closeInfoWindow();
        marker.showInfoWindow();
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null)
                infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow != null && container != null)
            container.addView(infoWindow);
    }

    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    private void closeInfoWindow() {
        if (infoWindow != null && container != null)
            container.removeView(infoWindow);
        infoWindow = null;
    }
}
