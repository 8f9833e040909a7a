package sc.gov.cbm.firecast.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.Globals;

/**
 * Lista os detalhes da ocorrência atual, uma linha por informação.
 */
public class ListaDetalhesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_detalhes);

        ListView lvDetalhes = (ListView) findViewById(R.id.lv_detalhes);
        lvDetalhes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                Ocorrencias_193.Ocorrencia193asList(Globals.getInfosOcorrencia())));
    }
}
