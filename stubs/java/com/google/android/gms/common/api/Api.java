package com.google.android.gms.common.api;

/**
 * Substituto (stub) do Api do Google Play services: só identifica a API pedida ao cliente.
 */
public final class Api {
}
