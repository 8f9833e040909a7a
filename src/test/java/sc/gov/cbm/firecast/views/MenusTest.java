package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.utils.Globals;

public class MenusTest extends TesteComServidor {

    /**
     * Taps the menu item and checks which screen the resulting intent starts.
     */
    private void confere(Activity tela, int item, Class<?> esperada) {
        shadowOf(tela).clickMenuItem(item);
        Intent aberta = proximaTela();
        assertEquals(esperada.getName(), aberta.getComponent().getClassName());
    }

    @Test
    public void menuDoLogin() {
        // 0 selects the login screen menu, which has only radio, pages and report.
        Globals.setVerificadorLogin(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        confere(login, R.id.nav_radio, RadioOnlineActivity.class);
        confere(login, R.id.nav_cobom, PaginasActivity.class);
        // Built without an intent, PaginasActivity still loads its fixed page.
        PaginasActivity pagina = Robolectric.buildActivity(PaginasActivity.class).setup().get();
        assertEquals("http://www.fbex.example/intranet/e193/",
                shadowOf((WebView) pagina.findViewById(R.id.wv_pagina)).getLastLoadedUrl());
        confere(login, R.id.nav_rel, RelatorioActivity.class);
        // The login screen is finishing by the time all three items have been used.
        assertTrue(login.isFinishing());
    }

    @Test
    public void menuPrincipal() {
        // 1 selects the main menu, which also has orders and closing.
        Globals.setVerificadorLogin(1);
        int[] itens = {R.id.nav_radio, R.id.nav_cobom, R.id.nav_rel, R.id.nav_ordens, R.id.nav_fechamento};
        Class<?>[] telas = {RadioOnlineActivity.class, PaginasActivity.class, RelatorioActivity.class,
                OrdensActivity.class, FechamentoParte1Activity.class};
        for (int i = 0; i < itens.length; i++) {
            // A fresh main screen is built for each item because every item finishes it.
            MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drops the intent started during setup, so confere reads the one started by the menu.
            proximaTela();
            confere(principal, itens[i], telas[i]);
            assertTrue(principal.isFinishing());
        }
    }
}
