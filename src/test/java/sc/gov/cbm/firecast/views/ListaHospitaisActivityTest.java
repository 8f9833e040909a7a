package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class ListaHospitaisActivityTest extends TesteComServidor {

    /**
     * Builds a fresh screen and taps the row at the given position, which raises the navigation
     * dialog.
     */
    private ListaHospitaisActivity escolhe(int posicao) {
        ListaHospitaisActivity tela = Robolectric.buildActivity(ListaHospitaisActivity.class).setup().get();
        shadowOf((ListView) tela.findViewById(R.id.lv_listahospitais)).performItemClick(posicao);
        return tela;
    }

    @Test
    public void escolheODestino() throws Exception {
        monitorando("joao", "'ASU-02'");
        String id = despacha("ASU-02", "ASU - QUEDA");
        Ocorrencias_193 ocorrencia = new Ocorrencias_193();
        ocorrencia.setIdOcorrencia(id);
        ocorrencia.setViatura("ASU-02");
        Globals.setInfosOcorrencia(ocorrencia);
        // The hospital list is a copy of the destinations array, so row order follows it: row 0 is
        // HCENTRAL and row 1 is HREGIONAL.
        ArrayList<JSONObject> hospitais = new ArrayList<>();
        for (int i = 0; i < Globals.getArrayDestinos().length(); i++) {
            hospitais.add(Globals.getArrayDestinos().getJSONObject(i));
        }
        Globals.setJSONHospitais(hospitais);

        ListaHospitaisActivity tela = escolhe(1);
        ListView lista = tela.findViewById(R.id.lv_listahospitais);
        assertEquals("HREGIONAL", ((TextView) lista.getChildAt(1).findViewById(R.id.tv_nm_hospital)).getText().toString());
        assertEquals("EXIBIR NAVEGAÇÃO ATÉ O HREGIONAL?", mensagem(ultimoDialogo()));
        // The choice is saved in preferences as soon as the row is tapped, before the dialog is
        // answered.
        assertEquals("HREGIONAL", ManageSharedPreferences.getStringFromSharedPreference(app(), "PREF_FILE_NAMES", "hospital"));
        toca(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("google.navigation:q=Avenida Beira Mar, 2500", proximaTela().getDataString());
        aguarda(tela::isFinishing);
        assertEquals("Deslocando para: HREGIONAL", ShadowToast.getTextOfLatestToast());
        // The first step recorded by the server for this occurrence carries jota "hosp" and the
        // hospital name.
        assertEquals("hosp", servidor.passos(id).get(0).get("jota"));
        assertEquals("HREGIONAL", servidor.passos(id).get(0).get("hospital"));

        // Declining navigation opens no screen, but the choice still reaches the server as the
        // second step.
        ListaHospitaisActivity outra = escolhe(0);
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEGATIVE);
        aguarda(outra::isFinishing);
        assertNull(proximaTela());
        assertEquals("HCENTRAL", servidor.passos(id).get(1).get("hospital"));
    }
}
