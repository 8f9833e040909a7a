package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Substituto (stub) do LocationServices do Google Play services. O provedor "fundido" repassa ao
 * provedor GPS do LocationManager da plataforma: cada posição que ele dá chega ao ouvinte.
 */
public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> ouvintes = new HashMap<>();

        private static LocationManager gerenciador(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            return gerenciador(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener ouvinte = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            ouvintes.put(listener, ouvinte);
            // Only the GPS provider is used, and the priority is ignored. The real fused provider
            // can also use network sources.
            gerenciador(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                    request.getSmallestDisplacement(), ouvinte, Looper.getMainLooper());
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener ouvinte = ouvintes.remove(listener);
            if (ouvinte != null) {
                gerenciador(client).removeUpdates(ouvinte);
            }
        }
    }
}
