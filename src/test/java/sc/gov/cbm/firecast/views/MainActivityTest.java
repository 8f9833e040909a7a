package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Set;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class MainActivityTest extends TesteComServidor {

    private static String texto(MainActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void monitoraAsViaturasDoServidorEscolhido() throws Exception {
        // maria is a user whose default server has no vehicle.
        Globals.setUserName("maria");
        Set<Thread> antes = filasVolley();
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity tela = controle.get();
        // Na primeira abertura não há servidor salvo: o pedido sai sem servidor e não há viatura.
        aguarda(() -> ultimoDialogo() != null);
        assertEquals("Nenhuma viatura para esse usuário. Verifique se o servidor escolhido está correto.", mensagem(ultimoDialogo()));
        toca(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
        // With no vehicle, the label stays hidden and monitoring is not started.
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.tv_viaturas).getVisibility());
        assertFalse(iniciado(MonitoramentoService.class));

        Switch monitor = tela.findViewById(R.id.sw_monitor);
        // Switching on loads the vehicles of the server selected in the spinner.
        monitor.setChecked(true);
        aguarda(() -> texto(tela, R.id.tv_viaturas).equals("Viaturas: 'ABTR-01'"));
        ((Spinner) tela.findViewById(R.id.sp_servidores)).setSelection(1);
        aguarda(() -> !monitor.isChecked());
        assertEquals(StopServices.class.getName(), proximaTela().getComponent().getClassName());

        // Clears the earlier service starts, so the later check sees only the start caused by the
        // second switch-on.
        shadowOf(app()).clearStartedServices();
        monitor.setChecked(true);
        // Vehicles and destinations arrive in separate responses, so the wait covers both.
        aguarda(() -> texto(tela, R.id.tv_viaturas).equals("Viaturas: 'ABT-10'") && Globals.getArrayDestinos().length() == 1);
        assertTrue(monitor.isChecked());
        assertEquals("Matrícula: '654321'", texto(tela, R.id.tv_matricula));
        assertEquals("10.193.2.10", Globals.getServidorSelecionado());
        assertTrue(iniciado(MonitoramentoService.class));

        // Creating the service opens a session for the vehicle on the server, and destroying it
        // closes that session.
        ServiceController<MonitoramentoService> monitoramento = Robolectric.buildService(MonitoramentoService.class).create();
        aguarda(() -> servidor.sessaoAberta("10.193.2.10", "ABT-10"));
        NotificationManager notificacoes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Clique para encerrar.", shadowOf(notificacoes).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TEXT));
        monitoramento.destroy();
        aguarda(() -> !servidor.sessaoAberta("10.193.2.10", "ABT-10"));

        // Fechada a tela, seus receptores e sua fila param com ela.
        shadowOf(app()).clearNextStartedActivities();
        controle.destroy();
        aguarda(() -> antes.containsAll(filasVolley()));
        // After destroy, this broadcast must not start any screen. The cleared queue lets the null
        // check below prove it.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("sc.gov.cbm.firecast.MONITORAMENTO_PARADO"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(proximaTela());
    }

    @Test
    public void ordemDeServicoDeHoje() throws Exception {
        // The order is dated today, which is the case that raises the warning.
        servidor.registraOrdem("10.193.1.10", "ASU-02", "OS-9", "https://ordens.fbex.example/os-9.pdf", LocalDate.now());
        Globals.setUserName("joao");
        // The saved server takes the place of a spinner choice.
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "servidor", "10.193.1.10");

        // Without Wi-Fi, the warning comes only as a toast.
        ActivityController<MainActivity> semWifi = Robolectric.buildActivity(MainActivity.class).setup();
        aguarda(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Esta viatura"));

        // On this Wi-Fi address, the warning comes as a dialog with a download button.
        wifi("10.194.8.20");
        ActivityController<MainActivity> naRede = Robolectric.buildActivity(MainActivity.class).setup();
        aguarda(() -> ultimoDialogo() != null && mensagem(ultimoDialogo()).startsWith("Esta viatura possui uma ordem"));
        // Clears the queue, so the next started screen is the one opened by the neutral button.
        shadowOf(app()).clearNextStartedActivities();
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
        Intent baixar = proximaTela();
        assertEquals(Intent.ACTION_VIEW, baixar.getAction());
        assertEquals("https://ordens.fbex.example/os-9.pdf", baixar.getDataString());
        // Pedidos ainda no ar não chegam ao teste seguinte.
        semWifi.destroy();
        naRede.destroy();
    }
}
