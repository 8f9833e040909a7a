package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;
import java.util.Set;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.services.LocationService;
import sc.gov.cbm.firecast.services.NovaOcorrenciaService;
import sc.gov.cbm.firecast.services.PlayerService;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;
import sc.gov.cbm.firecast.utils.ServiceUtils;

public class OcorrenciaActivityTest extends TesteComServidor {

    @Before
    public void somQualquer() {
        // Every data source reports a 1000 ms duration with no preparation delay. Without this,
        // the shadow player rejects unknown sources.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static String texto(OcorrenciaActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private OcorrenciaActivity abre(Intent intent) {
        return Robolectric.buildActivity(OcorrenciaActivity.class, intent).setup().get();
    }

    /** Toca o botão e espera o passo chegar ao servidor e a tela reagir a ele. */
    private Map<String, String> passo(OcorrenciaActivity tela, String id, int botao, int passos) throws Exception {
        tela.findViewById(botao).performClick();
        // passos is the running total of steps expected after this click, 1-based. The wait also
        // needs the progress dialog closed, so the screen has already reacted.
        aguarda(() -> servidor.passos(id).size() == passos && !tela.pDialog.isShowing());
        return servidor.passos(id).get(passos - 1);
    }

    @Test
    public void ocorrenciaChegaEOAlarmeTocaAtePARAR() throws Exception {
        // Two vehicles are monitored, but only ASU-02 receives the dispatch.
        monitorando("joao", "'ABTR-01','ASU-02'");
        String id = despacha("ASU-02", "ASU - QUEDA");
        Intent aberta = entrega();
        assertEquals(OcorrenciaActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(id, Globals.getInfosOcorrencia().getIdOcorrencia());

        OcorrenciaActivity tela = abre(aberta);
        assertEquals("ASU - QUEDA", texto(tela, R.id.tv_desc_endereco_ocorrencia));
        assertEquals("Rua das Acácias, 120, Centro, Florianópolis", texto(tela, R.id.tv_endereco_ocorrencia));
        assertTrue(iniciado(PlayerService.class));

        // A one-element array lets the lambda hand back the player. The listener must be set
        // before the service is created.
        MediaPlayer[] tocador = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((criado, sombra) -> tocador[0] = criado);
        ServiceController<PlayerService> alarme = Robolectric.buildService(PlayerService.class).create();
        ShadowMediaPlayer som = shadowOf(tocador[0]);
        // The alarm file is chosen from the "ASU" prefix of the occurrence type.
        assertEquals(DataSource.toDataSource(app(), ServiceUtils.caminhoAlarme("ASU")), som.getDataSource());
        assertTrue(tocador[0].isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, som.getState());

        assertEquals(tela.getString(R.string.parar_alarme), shadowOf(ultimoDialogo()).getTitle().toString());
        // Stopping the alarm stops PlayerService and starts LocationService.
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(new ComponentName(app(), PlayerService.class), shadowOf(app()).getNextStoppedService().getComponent());
        assertTrue(iniciado(LocationService.class));
        alarme.destroy();
        assertEquals(ShadowMediaPlayer.State.END, som.getState());
    }

    @Test
    public void cadaJVaiAoServidorEOJ12Encerra() throws Exception {
        monitorando("joao", "'ASU-02'");
        // These values come back as lat_o and lng_o in the j10 step and as lat_i in the j10_i
        // step.
        Globals.setLatAlteracao(-27.59);
        Globals.setLngAlteracao(-48.55);
        Globals.setLatitude();
        Globals.setLongitude();
        String id = despacha("ASU-02", "ASU - QUEDA");
        Ocorrencias_193 ocorrencia = new Ocorrencias_193();
        ocorrencia.setIdOcorrencia(id);
        ocorrencia.setViatura("ASU-02");
        ocorrencia.setTipoOcorrencia("ASU - QUEDA");
        Globals.setInfosOcorrencia(ocorrencia);
        // A plain intent is enough because the occurrence is read from Globals.
        OcorrenciaActivity tela = abre(new Intent(app(), OcorrenciaActivity.class));

        Map<String, String> j9 = passo(tela, id, R.id.btn_j9, 1);
        assertEquals("j9", j9.get("jota"));
        assertEquals("ASU-02", j9.get("viatura_empenhada"));
        assertEquals("joao", j9.get("usuario"));
        assertEquals(CAPITAL, j9.get("servidor"));
        assertEquals("ON", j9.get("status"));
        assertTrue(j9.containsKey("hr_j9"));
        // After j9, j9 is hidden and j10 and j11 become available.
        assertEquals(View.VISIBLE, tela.btn_j10.getVisibility());
        assertTrue(tela.btn_j10.isEnabled() && tela.btn_j11.isEnabled());
        assertEquals(View.INVISIBLE, tela.btn_j9.getVisibility());

        Map<String, String> j10 = passo(tela, id, R.id.btn_j10, 2);
        assertEquals("j10", j10.get("jota"));
        assertEquals("-27.59", j10.get("lat_o"));
        assertEquals("-48.55", j10.get("lng_o"));
        assertTrue(j10.containsKey("hr_j10") && j10.containsKey("hr_j9"));
        assertEquals(View.VISIBLE, tela.btn_j9_i.getVisibility());
        assertEquals(View.VISIBLE, tela.cbRecusaVitima.getVisibility());

        // j11 is disabled after j9_i until j10_i is sent.
        Map<String, String> j9i = passo(tela, id, R.id.btn_j09_i, 3);
        assertEquals("j9_i", j9i.get("jota"));
        assertTrue(j9i.containsKey("hr_j9_i"));
        assertTrue(tela.btn_j10_i.isEnabled());
        assertFalse(tela.btn_j11.isEnabled());

        Map<String, String> j10i = passo(tela, id, R.id.btn_j10_i, 4);
        // Without a refusal, the step is sent with the "_n" suffix. Checking the refusal box sends
        // "j10_i_s" instead.
        assertEquals("j10_i_n", j10i.get("jota"));
        assertEquals("-27.59", j10i.get("lat_i"));
        assertTrue(j10i.containsKey("hr_j10_i_n"));
        assertEquals(View.VISIBLE, tela.cbRecusaHospital.getVisibility());
        assertTrue(tela.btn_j11.isEnabled());

        // j11 starts the service that watches for a new occurrence while the unit is free.
        Map<String, String> j11 = passo(tela, id, R.id.btn_j11, 5);
        assertEquals("j11_n", j11.get("jota"));
        assertTrue(j11.containsKey("hr_j11_n"));
        assertTrue(iniciado(NovaOcorrenciaService.class));
        assertEquals(View.VISIBLE, tela.btn_j12.getVisibility());
        assertTrue(tela.btn_j12.isEnabled());
        assertEquals(View.VISIBLE, tela.cbMacaArticulada.getVisibility());

        // j12 finishes the screen, so the wait is on finishing and not on the step count.
        tela.findViewById(R.id.btn_j12).performClick();
        aguarda(tela::isFinishing);
        assertEquals("j12", servidor.passos(id).get(5).get("jota"));
        assertTrue(servidor.passos(id).get(5).containsKey("hr_j12"));
    }

    @Test
    public void detalhesMapaAtualizacaoEHospitais() throws Exception {
        monitorando("joao", "'ASU-02'");
        // The detail screen lists exactly 10 lines, taken from the occurrence as built by
        // Ocorrencia193asList.
        Globals.setDMSOcorrencia("Coordenadas: 27°35'43.4\"S 48°32'52.8\"W");
        // The saved hospital becomes the label of the default-hospital box, in upper case.
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "hospital", "HREGIONAL");
        String id = despacha("ASU-02", "ASU - QUEDA");
        OcorrenciaActivity tela = abre(entrega());
        // Dismisses the alarm dialog and drops the intents it started, so proximaTela returns the
        // detail screen's intent.
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
        shadowOf(app()).clearNextStartedActivities();

        tela.findViewById(R.id.btn_detalhes_ocorrencia).performClick();
        ListaDetalhesActivity detalhes = Robolectric.buildActivity(ListaDetalhesActivity.class, proximaTela()).setup().get();
        ListView linhas = detalhes.findViewById(R.id.lv_detalhes);
        List<String> esperadas = Ocorrencias_193.Ocorrencia193asList(Globals.getInfosOcorrencia());
        assertEquals(10, linhas.getCount());
        for (int i = 0; i < esperadas.size(); i++) {
            assertEquals(esperadas.get(i), linhas.getItemAtPosition(i));
        }

        tela.findViewById(R.id.btn_mapa_ocorrencia).performClick();
        assertEquals("google.navigation:q=Rua das Acácias, 120, Centro, Florianópolis", proximaTela().getDataString());

        // The refresh button reloads the changed address, and the extra information shows in a
        // dialog.
        servidor.alteraOcorrencia(id, "nm_logradouro_prv", "Rua dos Ipês");
        servidor.alteraOcorrencia(id, "tx_info_adicional", "Vítima agora consciente");
        tela.findViewById(R.id.btn_atualiza_ocorrencia).performClick();
        aguarda(() -> texto(tela, R.id.tv_endereco_ocorrencia).startsWith("Rua dos Ipês"));
        assertEquals("Vítima agora consciente", mensagem(ultimoDialogo()));

        CheckBox padrao = tela.findViewById(R.id.cb_hospital_padrao);
        assertEquals("DESLOCANDO PARA: HREGIONAL", padrao.getText().toString());
        // Checking the default-hospital box sends the hospital as the first step without opening
        // the list.
        padrao.setChecked(true);
        aguarda(() -> "Deslocando para: HREGIONAL".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("HREGIONAL", servidor.passos(id).get(0).get("hospital"));

        // Checking hospital refusal sends "j10_i_s" at once as the second step.
        tela.cbRecusaHospital.setChecked(true);
        aguarda(() -> servidor.passos(id).size() == 2);
        assertEquals("j10_i_s", servidor.passos(id).get(1).get("jota"));
        assertTrue(servidor.passos(id).get(1).containsKey("hr_j10_i_s"));
        tela.findViewById(R.id.btn_abrir_lista).performClick();
        assertEquals(ListaHospitaisActivity.class.getName(), proximaTela().getComponent().getClassName());

        // The stretcher box asks for confirmation first. Accepting sends "j11_s" and then disables
        // the box.
        tela.cbMacaArticulada.setChecked(true);
        assertEquals(tela.getString(R.string.texto_maca_retida), mensagem(ultimoDialogo()));
        toca(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
        aguarda(() -> servidor.passos(id).size() == 3);
        assertEquals("j11_s", servidor.passos(id).get(2).get("jota"));
        assertFalse(tela.cbMacaArticulada.isEnabled());
    }

    @Test
    public void novaOcorrenciaDuranteJ11() throws Exception {
        monitorando("joao", "'ASU-02'");
        String id = despacha("ASU-02", "ASU - QUEDA");
        OcorrenciaActivity tela = abre(entrega());
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
        // j10 and j10_i are skipped, and j11 goes right after j9.
        passo(tela, id, R.id.btn_j9, 1);
        passo(tela, id, R.id.btn_j11, 2);

        // A second dispatch to the same vehicle is what the service picks up. It stops itself
        // after raising the dialog.
        despacha("ASU-02", "ABT - INCÊNDIO");
        ServiceController<NovaOcorrenciaService> nova = Robolectric.buildService(NovaOcorrenciaService.class).create();
        aguarda(() -> ultimoDialogo() != null && "NOVA OCORRENCIA".equals(mensagem(ultimoDialogo())));
        assertEquals("ABT - INCÊNDIO", Globals.getInfosNovaOcorrencia().getTipoOcorrencia());
        assertTrue(shadowOf(nova.get()).isStoppedBySelf());
        nova.destroy();

        // Accepting the new occurrence sends j11_n and j12. They may arrive in either order, hence
        // the set comparison.
        toca(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
        aguarda(tela::isFinishing);
        assertEquals(Set.of("j11_n", "j12"), Set.of(servidor.passos(id).get(2).get("jota"), servidor.passos(id).get(3).get("jota")));
        // Nenhum dos dois diálogos de espera fica na tela, e a tela encerrada não ouve mais outra ocorrência.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Dialog count before the late broadcast. It must not grow once the screen has finished.
        int dialogos = ShadowDialog.getShownDialogs().size();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("nova_ocorrencia"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }
}
