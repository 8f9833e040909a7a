package com.google.android.gms.location;

import android.location.Location;

/**
 * Substituto (stub) do LocationListener do Google Play services.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
