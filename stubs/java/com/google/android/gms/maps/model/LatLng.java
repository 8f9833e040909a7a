package com.google.android.gms.maps.model;

/**
 * Substituto (stub) do LatLng do Google Maps: um par latitude e longitude em graus.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given. The real LatLng clamps latitude to ±90 and wraps longitude into
        // −180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
