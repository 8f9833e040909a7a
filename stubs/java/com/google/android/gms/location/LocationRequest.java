package com.google.android.gms.location;

/**
 * Substituto (stub) do LocationRequest do Google Play services: guarda o intervalo e o
 * deslocamento mínimo que o provedor de localização usa.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long intervalo;
    private float deslocamentoMinimo;

    public LocationRequest setInterval(long millis) {
        intervalo = millis;
        return this;
    }

    /**
     * Ignored here, unlike the real request, which keeps it.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float metros) {
        deslocamentoMinimo = metros;
        return this;
    }

    public LocationRequest setPriority(int prioridade) {
        return this;
    }

    public long getInterval() {
        return intervalo;
    }

    public float getSmallestDisplacement() {
        return deslocamentoMinimo;
    }
}
