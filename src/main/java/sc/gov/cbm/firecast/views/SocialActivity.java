package sc.gov.cbm.firecast.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.utils.Globals;

/**
 * Mostra a página que Globals.getUrlSocial guarda; quem abre a tela a define antes.
 */
public class SocialActivity extends AppCompatActivity {

    WebView wvPagina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);

        wvPagina = (WebView) findViewById(R.id.wv_pagina);
        // Os links seguem dentro da tela, em vez de abrir o navegador.
        wvPagina.setWebViewClient(new WebViewClient());
        wvPagina.getSettings().setJavaScriptEnabled(true);
        wvPagina.loadUrl(Globals.getUrlSocial());
    }
}
