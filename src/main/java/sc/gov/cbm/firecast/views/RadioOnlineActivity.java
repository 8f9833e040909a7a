package sc.gov.cbm.firecast.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.services.RadioOnlineService;
import sc.gov.cbm.firecast.utils.Globals;

/**
 * Escolha do canal de rádio (nome e endereço na mesma posição das duas listas de recursos) e
 * início ou fim do RadioOnlineService.
 */
public class RadioOnlineActivity extends AppCompatActivity {

    Spinner spCanais;
    String[] nomesCanais, enderecosCanais;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_online);

        nomesCanais = getResources().getStringArray(R.array.radio_nomes);
        enderecosCanais = getResources().getStringArray(R.array.radio_enderecos);

        spCanais = (Spinner) findViewById(R.id.sp_canais_radio);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, nomesCanais);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spCanais.setAdapter(adapter);

        findViewById(R.id.btn_play_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicao = spCanais.getSelectedItemPosition();
                Globals.setNomeServidorRadioSelecionado(nomesCanais[posicao]);
                Globals.setServidorRadioSelecionado(enderecosCanais[posicao]);
                startService(new Intent(RadioOnlineActivity.this, RadioOnlineService.class));
            }
        });

        findViewById(R.id.btn_stop_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopService(new Intent(RadioOnlineActivity.this, RadioOnlineService.class));
            }
        });
    }
}
