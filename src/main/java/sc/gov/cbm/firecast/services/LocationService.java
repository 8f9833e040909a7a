/*
 * Streams the device's position to a server while a vehicle is committed to an occurrence, and
 * turns distance to two reference points into status broadcasts. onCreate geocodes the occurrence
 * address held in Globals into a reference point, builds the Google API client with a
 * high-accuracy location request, and starts connecting; location updates begin only once
 * onConnected runs. Each fix in onLocationChanged is written to Globals, packed into the shared
 * JSON object and posted through the Volley queue. It is then measured against the geocoded point
 * and the station point from Globals to send "statusJota" local broadcasts and open the occurrence
 * screen. onDestroy stops updates, disconnects the client and shuts the queue down.
 */
package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ServiceUtils;
import sc.gov.cbm.firecast.views.OcorrenciaActivity;

/**
 * Serviço para realizar a divulgação das coordenadas do dispositivo enquanto está empenhado.
 * É responsável por iniciar a Activity de Exibição de informações da Ocorrência ao se aproximar 20 metros das coordenadas do empenho.
 */
public class LocationService extends Service
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Volley queue created in onCreate; every coordinate post is added under the "LOCATION" tag so
     * onDestroy can cancel whatever is still pending.
     */
    RequestQueue rq;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    Context context;
    /**
     * Seeded from the cached last location in onConnected when one exists, then overwritten by
     * every fix.
     */
    double currentlatitude, currentlongitude;
    float currentSpeed;
    String coordenadasTexto;
    Handler toastHandler;
    Ocorrencias_193 ocorrenciaAtual;
    /**
     * Geocoded occurrence point; stays 0,0 when geocoding returns nothing or throws, and the 20 m
     * check then measures against latitude 0, longitude 0.
     */
    double latPreviaOcorrencia, lngPreviaOcorrencia;
    int mId = 3;
    double distance = 0;
    double distaciaQuartel = 0;
    /**
     * Rebuilt from Globals on every fix, so a station change in Globals takes effect on the next
     * fix.
     */
    LatLng coordenadaQuartel = new LatLng(0,0);
    /**
     * Latch for the arrival handling: once set it is never cleared here, so the occurrence screen
     * and the J10 broadcast happen at most once per service instance.
     */
    private boolean verificadorDistancia = false;
    /**
     * False until the first fix announces J9; stopLocationUpdates clears it again.
     */
    boolean verificadorJ9 = false;

    /**
     * One object reused for every fix; each put overwrites its key, so the serialized text always
     * carries the latest values.
     */
    JSONObject json = new JSONObject();
    String coordenadas;
    /**
     * Rebuilt on each fix and read by enviaCoordenadas when it builds the request, so the two must
     * run in that order.
     */
    Map<String, String> PARAMETROS_COORDENADAS;

    String URL_COORDENADAS = Globals.PAGINA_LOCATIONS;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives any activity and is used both for the queue and to
        // start OcorrenciaActivity from outside an activity.
        context = getApplicationContext();
        rq = Volley.newRequestQueue(context);
        toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(getApplicationContext(), "ATIVE O GPS DO DISPOSITIVO!!!", Toast.LENGTH_LONG).show();
            }
        };

        // Connection is asynchronous, so no fix arrives before onConnected has requested updates.
        buildGoogleApiClient();
        // Read once here for geocoding; onLocationChanged reads it again on every fix.
        ocorrenciaAtual = Globals.getInfosOcorrencia();

        try {
            Geocoder gc = new Geocoder(getApplicationContext(), Locale.getDefault()); // define o geocoder para pesquisa
            // At most one match is requested; a null occurrence or a geocoder IOException lands in
            // the catch below, leaving the reference point at 0,0 and the DMS text untouched.
            List<Address> addrs = gc.getFromLocationName(ocorrenciaAtual.getEnderecoCompletoOcorrencia(), 1); // pesquisa o endereço
            if ( addrs.size() > 0 ) { // verifica se obteve resultado
                Address addr = addrs.get(0);
                latPreviaOcorrencia = addr.getLatitude(); // obtem a latitude
                lngPreviaOcorrencia = addr.getLongitude(); // obtem a logitude
                // The suffixes "S" and "W" below are fixed text appended after the converted
                // values, not derived from the sign of the coordinates.
                String latDMS = ServiceUtils.decimalToGMS(latPreviaOcorrencia);
                String lngDMS = ServiceUtils.decimalToGMS(lngPreviaOcorrencia);

                String lat = String.valueOf(addr.getLatitude());
                String lng = String.valueOf(addr.getLongitude());

                // Published to Globals as plain decimal strings alongside the display text.
                Globals.setLatPreviaOcorrencia(lat);
                Globals.setLngPreviaOcorrencia(lng);
                Globals.setDMSOcorrencia("Coordenadas: " + latDMS +"S "+ lngDMS +"W");

            } else {
                Globals.setDMSOcorrencia("Não foi possível obter coordenadas confiáveis para esse endereço.");
            }
        } catch (Exception e) {
            // A failure is only printed; the service keeps running and tracking without a
            // reference point.
            System.out.print(e.getMessage());
        }
    }

    /**
     * Cria um GoogleApiClient com a API LocationServices
     *
     */
    private synchronized void buildGoogleApiClient() {
        // The service itself is registered as both the connection and the failure callback.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // createLocationRequest also calls connect, so building the client starts the connection.
        createLocationRequest();
    }

    /**
     * Cria o LocationRequest para definir os parametros da requisição e conecta o GoogleApiClient.
     *
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // With a 2000 ms interval, a 1000 ms fastest interval and a 2 m smallest displacement, a
        // fix is delivered at most once a second and only after the device has moved at least 2 m.
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setSmallestDisplacement(2);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        // Connected last, after mLocationRequest exists, because onConnected uses it.
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Returns null when no fix is cached; the fields then keep their previous values, which
        // are 0 on the first connection.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            currentlatitude = mCurrentLocation.getLatitude();
            currentlongitude = mCurrentLocation.getLongitude();
        }
        // Requesting updates needs a connected client, which is why it is only called from here.
        startLocationUpdates();
    }
    /**
     * Metodo para inicar as atualizações de posição (GPS)
     */
    private void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Metodo para parar as atualizações de posição (GPS)
     */
    private void stopLocationUpdates(){
        try {LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
            // Clearing the flag lets the next run announce J9 again on its first fix.
            verificadorJ9 = false;
        }catch (Exception e) {
            // Any exception is only printed so that onDestroy still goes on to disconnect and stop
            // the queue.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Re-read on every fix so an occurrence placed in Globals after creation is picked up in
        // the posted JSON.
        ocorrenciaAtual = Globals.getInfosOcorrencia();

        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Timestamp in UTC; the "SS" field prints milliseconds with at least two digits, so
        // 14:05:09 and 345 ms gives "... 14:05:09.345" and 7 ms gives ".07".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SS");
        df.setTimeZone(tz);

        currentlatitude = location.getLatitude();
        currentlongitude = location.getLongitude();
        // The position goes to Globals before the JSON step, so other readers see it even if
        // building the payload fails.
        Globals.setLatAlteracao(currentlatitude);
        Globals.setLngAlteracao(currentlongitude);
        Globals.setLatitude();
        Globals.setLongitude();
        currentSpeed = location.getSpeed();

        String hora = df.format(new Date());
        float accuracy = location.getAccuracy();

        try {

            // put with a double throws JSONException for NaN or infinite values; the catch only
            // prints, and keys not yet written keep their values from the previous fix.
            json.put("lat", currentlatitude);
            json.put("lng", currentlongitude);
            json.put("data", hora);
            // With no occurrence in Globals the two keys are removed (put with null) and the fix is
            // still sent.
            json.put("viatura_empenhada", ocorrenciaAtual == null ? null : ocorrenciaAtual.getViatura());
            json.put("id_ocorrencia", ocorrenciaAtual == null ? null : ocorrenciaAtual.getIdOcorrencia());
            json.put("servidor", Globals.getServidorSelecionado());
            json.put("speed", currentSpeed);
            json.put("accuracy", accuracy);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole object is serialized into a single "coordenadas" form parameter.
        coordenadasTexto = json.toString();

        PARAMETROS_COORDENADAS = new HashMap<>();
        PARAMETROS_COORDENADAS.put("coordenadas", coordenadasTexto);
        // Posted before any distance check, so every fix is sent whether or not it changes a
        // status.
        enviaCoordenadas();

        LatLng atual = new LatLng(currentlatitude, currentlongitude);
        LatLng anterior = new LatLng(latPreviaOcorrencia, lngPreviaOcorrencia);
        coordenadaQuartel = new LatLng(Globals.getLatitudeJ9(), Globals.getLongitudeJ9());

        // Great-circle distance in metres; 0.0001° of latitude is about 11 m, so a fix within
        // roughly 0.00018° of latitude from the geocoded point passes the 20 m test below.
        distance = SphericalUtil.computeDistanceBetween(atual,anterior);
        distaciaQuartel = SphericalUtil.computeDistanceBetween(coordenadaQuartel,atual);

        // The first fix after each start announces J9, which makes this fix the J9 point.
        if(!verificadorJ9) {
            Intent intent = new Intent("statusJota");
            intent.putExtra("StatusAtual", "J9-GPS");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            verificadorJ9 = true;
        }

        // Example: distances of 35 m, 18 m and then 12 m open the screen and broadcast J10 only at
        // 18 m, because the latch is already set at 12 m.
        if (!verificadorDistancia && distance < 20) {
            verificadorDistancia = true;

            Intent abrirOcorrencia = new Intent(context,OcorrenciaActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            abrirOcorrencia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(abrirOcorrencia);

            Intent intent = new Intent("statusJota");
            intent.putExtra("StatusAtual", "J10-GPS");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }
        // This check has no latch, so every fix within 60 m of the station sends J12 again.
        if(distaciaQuartel < 60){ // verifica se a viatura está a menos de 60 metros do quartel
            Intent intent = new Intent("statusJota");
            intent.putExtra("StatusAtual", "J12-GPS");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            Log.i("Script", "distancia entre gps e j9: "+distaciaQuartel);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; nothing here retries, so no updates are requested after a failed
        // connection.
        Log.i("TAG", "Location services connection failed with code " + connectionResult.getErrorCode());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are removed while the client is still connected, before disconnect.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        // Drops coordinate posts still queued so no callback runs after the service is gone, and
        // stops the queue's threads.
        rq.cancelAll("LOCATION");
        rq.stop();
    }

    /*  Realiza a chamada de serviço para enviar as coordenadas. */
    public void enviaCoordenadas(){
        // The server's reply is stored in coordenadas and nothing else reads it.
        final CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(
                Request.Method.POST,
                URL_COORDENADAS,
                PARAMETROS_COORDENADAS,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "COORDENADAS: " + response);
                        try {
                            // A reply without "coordenadas" only prints the exception.
                            coordenadas = response.getString("coordenadas");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Script", "COORDENADAS: " + error);
                    }
                });
        // The tag lets onDestroy cancel pending coordinate posts with cancelAll("LOCATION").
        jsonRequest.setTag("LOCATION");
        rq.add(jsonRequest);
    }
}
