package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Substituto (stub) do GoogleApiClient do Google Play services. Não há serviço a que se ligar:
 * connect() avisa onConnected na thread principal, como o cliente real depois de ligado, a menos que
 * disconnect() venha antes.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int causa);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult resultado);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    private boolean ligado;

    public void connect() {
        ligado = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ligado) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** Desliga o cliente: um onConnected ainda pendente não é mais avisado. */
    public void disconnect() {
        ligado = false;
    }

    public static class Builder {

        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, so a failure is never reported, unlike the real client.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
