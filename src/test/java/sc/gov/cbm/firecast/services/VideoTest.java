package sc.gov.cbm.firecast.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.views.MainActivity;
import sc.gov.cbm.firecast.views.OcorrenciaActivity;

public class VideoTest extends TesteComServidor {

    /**
     * Broadcast actions in the order they arrive, so the test can compare the exact sequence.
     */
    private final List<String> avisos = new ArrayList<>();

    private void escutaAvisos() {
        BroadcastReceiver receptor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent.getAction());
            }
        };
        // A single receiver on the local broadcast manager listens for all three upload actions.
        for (String acao : new String[]{Globals.UPLOAD_PROGRESS_ACTION, Globals.COMPLETED_UPLOAD_ACTION, Globals.CANCEL_UPLOAD_ACTION}) {
            LocalBroadcastManager.getInstance(app()).registerReceiver(receptor, new IntentFilter(acao));
        }
    }

    /**
     * Writes a zero-filled file of the given size into the app's Movies directory, where the
     * upload looks for videos.
     */
    private static File video(String nome, int tamanho) throws Exception {
        File arquivo = new File(app().getExternalFilesDir(Environment.DIRECTORY_MOVIES), nome);
        Files.write(arquivo.toPath(), new byte[tamanho]);
        return arquivo;
    }

    @Test
    public void gravaEnquantoOServicoRoda() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        monitorando("joao", "'ASU-02'");
        Ocorrencias_193 ocorrencia = new Ocorrencias_193();
        ocorrencia.setTipoOcorrencia("ASU");
        // Built without an intent, the activity reads the occurrence from Globals.
        Globals.setInfosOcorrencia(ocorrencia);
        OcorrenciaActivity tela = Robolectric.buildActivity(OcorrenciaActivity.class).setup().get();

        tela.findViewById(R.id.btn_play).performClick();
        assertTrue(iniciado(BackgroundVideoRecorder.class));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.recBall).getVisibility());
        // The click only records the start request; building the service here starts the
        // recording.
        ServiceController<BackgroundVideoRecorder> gravacao = Robolectric.buildService(BackgroundVideoRecorder.class).create();
        ShadowMediaRecorder gravador = shadowOf(gravacao.get().gravador);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, gravador.getState());
        assertEquals(gravacao.get().camera, gravador.getCamera());
        assertEquals(app().getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                new File(gravador.getOutputPath()).getParentFile());

        tela.findViewById(R.id.btn_stop).performClick();
        // The stop button stops the service and hides the recording indicator.
        assertEquals(new ComponentName(app(), BackgroundVideoRecorder.class), shadowOf(app()).getNextStoppedService().getComponent());
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.recBall).getVisibility());
        gravacao.destroy();
        // Destroying the service releases both the recorder and the camera.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, gravador.getState());
        assertTrue(shadowOf(gravacao.get().camera).isReleased());
    }

    @Test
    public void enviaOsVideosSoNaWifiENoCarregador() throws Exception {
        Globals.setVerificadorLogin(1);
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(tela).clickMenuItem(R.id.nav_upload_videos);
        // With neither WIFI nor charger, only the warning dialog appears.
        assertEquals("Envio de vídeos somente conectado na WIFI e ao carregador.", mensagem(ultimoDialogo()));
        wifi("192.168.0.10");
        shadowOf(tela).clickMenuItem(R.id.nav_upload_videos);
        // WIFI alone is not enough.
        assertFalse(iniciado(UploadService.class));

        // A sticky battery broadcast showing AC power meets the charger condition for later
        // checks.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(tela).clickMenuItem(R.id.nav_upload_videos);
        assertTrue(iniciado(UploadService.class));
        // Once the upload starts, the menu screen closes.
        assertTrue(tela.isFinishing());

        File primeiro = video("20261212_080000.mp4", 3000);
        File segundo = video("20261212_090000.mp4", 5000);
        // The first file is overwritten with 7 bytes so the server copy shows the contents were
        // sent. The uploaded total is 5000 + 7 = 5007.
        Files.write(primeiro.toPath(), "quadros".getBytes());
        escutaAvisos();
        ServiceController<UploadService> envio = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        aguarda(() -> avisos.contains(Globals.COMPLETED_UPLOAD_ACTION));

        // One progress broadcast per file, then a single completion.
        assertEquals(List.of(Globals.UPLOAD_PROGRESS_ACTION, Globals.UPLOAD_PROGRESS_ACTION, Globals.COMPLETED_UPLOAD_ACTION), avisos);
        assertArrayEquals("quadros".getBytes(), servidor.videos().get("20261212_080000.mp4"));
        assertEquals(5000, servidor.videos().get("20261212_090000.mp4").length);
        // Files are deleted after a successful upload.
        assertFalse(primeiro.exists() || segundo.exists());
        assertEquals(5007L, (long) Globals.getDirectoryUploadedSize(app()));
        assertTrue(shadowOf(envio.get()).isStoppedBySelf());
    }

    @Test
    public void pararNoMeioCancelaOEnvio() throws Exception {
        video("a.mp4", 100);
        video("b.mp4", 100);
        escutaAvisos();
        ServiceController<UploadService> envio;
        // Start and destroy happen under the servidor monitor, so the cancel arrives before both
        // files can be taken in.
        synchronized (servidor) {
            envio = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
            envio.destroy();
        }
        // Wait for the upload thread to finish so that all of its broadcasts have been sent.
        envio.get().envio.join();
        aguarda(() -> avisos.contains(Globals.CANCEL_UPLOAD_ACTION));
        assertFalse(avisos.contains(Globals.COMPLETED_UPLOAD_ACTION));
        // At most one of the two files reached the server.
        assertTrue(servidor.videos().size() < 2);
    }
}
