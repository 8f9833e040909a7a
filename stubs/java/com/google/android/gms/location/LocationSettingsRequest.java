package com.google.android.gms.location;

/**
 * Substituto (stub) do LocationSettingsRequest do Google Play services; o pedido não é enviado.
 */
public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean sempre) {
            return this;
        }
    }
}
