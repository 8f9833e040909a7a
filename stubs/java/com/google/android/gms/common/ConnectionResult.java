package com.google.android.gms.common;

/**
 * Substituto (stub) do ConnectionResult do Google Play services, que nenhum repositório serve.
 */
public class ConnectionResult {

    private final int codigo;

    public ConnectionResult(int codigo) {
        this.codigo = codigo;
    }

    public int getErrorCode() {
        return codigo;
    }
}
