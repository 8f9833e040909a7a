package sc.gov.cbm.firecast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;

public class ServiceUtilsTest extends TesteComServidor {

    /** O endereço do alarme, que precisa abrir pelo ContentResolver do app. */
    private static String alarme(String natureza) throws Exception {
        Uri som = ServiceUtils.caminhoAlarme(natureza);
        try (InputStream entrada = app().getContentResolver().openInputStream(som)) {
            // Reading one byte proves the URI opens an existing, non-empty resource.
            assertTrue(entrada.read() >= 0);
        }
        return som.toString();
    }

    @Test
    public void alarmePorNatureza() throws Exception {
        // The resource URIs use this package name, not the Java package of the classes.
        String base = "android.resource://igarape.cbmsc.bombcast/";
        assertEquals(base + R.raw.alarme_asu, alarme("ASU - QUEDA"));
        assertEquals(base + R.raw.alarme_abt, alarme("ABT - INCÊNDIO"));
        assertEquals(base + R.raw.alarme_abs, alarme("ABS"));
        // ATM shares the ABS sound, and any unmatched nature falls back to alarme_outros.
        assertEquals(base + R.raw.alarme_abs, alarme("ATM - ACIDENTE"));
        assertEquals(base + R.raw.alarme_outros, alarme("outros"));
        assertEquals(base + R.raw.alarme_outros, alarme("APOIO"));
        // ASU vence as demais; entre as outras vale a ordem ABT, ABS, ATM.
        assertEquals(base + R.raw.alarme_asu, alarme("ABT com ASU"));
        assertEquals(base + R.raw.alarme_abs, alarme("ATM e ABS"));
    }

    @Test
    public void distanciaEmMetrosOuQuilometros() {
        // Up to 1000 m the value is shown in meters with three decimals; above that in km, so 1500
        // becomes "1.500km".
        assertEquals("250.000m", ServiceUtils.formatNumber(250));
        assertEquals("1000.000m", ServiceUtils.formatNumber(1000));
        assertEquals("1.500km", ServiceUtils.formatNumber(1500));
    }

    @Test
    public void grausMinutosESegundos() {
        // The sign is dropped. Worked example: 0.5954° = 35.724', giving 35'; 0.724' × 60 =
        // 43.44", giving 43.4".
        assertEquals("27°35'43.4\"", ServiceUtils.decimalToGMS(-27.5954));
        assertEquals("27°35'43.4\"", ServiceUtils.decimalToGMS(27.5954));
        assertEquals("48°32'52.8\"", ServiceUtils.decimalToGMS(-48.548));
        assertEquals("27°30'00.0\"", ServiceUtils.decimalToGMS(-27.5));
        // Minutes and seconds are zero-padded to two digits. Worked example: 0.085° = 5.1', giving
        // 05'; 0.1' × 60 = 06.0".
        assertEquals("9°05'06.0\"", ServiceUtils.decimalToGMS(9.085));
    }

    @Test
    public void redeDoQuartelSoNaWifi10193Ou10194() throws Exception {
        // No WIFI at the start, so the check fails.
        assertFalse(ServiceUtils.verificaRede(app()));
        wifi("10.194.3.9");
        assertTrue(ServiceUtils.verificaRede(app()));
        // A trava da WIFI só dura a verificação.
        assertEquals(0, shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
        wifi("10.193.0.1");
        assertTrue(ServiceUtils.verificaRede(app()));
        // Only 10.193.x and 10.194.x addresses pass; 10.192.x does not.
        wifi("10.192.3.9");
        assertFalse(ServiceUtils.verificaRede(app()));
        ConnectivityManager conexoes = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network fails the check.
        shadowOf(conexoes).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(ServiceUtils.verificaRede(app()));
    }
}
