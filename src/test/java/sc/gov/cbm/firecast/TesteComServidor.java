package sc.gov.cbm.firecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.android.volley.CacheDispatcher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import e193.ServidorE193;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.utils.Globals;

/**
 * Base dos testes: o servidor E193 substituto, um por JVM de teste, com Globals.SERVER_CBM apontado
 * para ele antes de Globals carregar; cada teste começa dos dados iniciais.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteComServidor {

    protected static ServidorE193 servidor;

    @Before
    public void preparaServidor() throws Exception {
        if (servidor == null) {
            servidor = ServidorE193.inicia();
            System.setProperty("firecast.servidor", servidor.endereco());
        }
        servidor.reinicia();
        assertEquals(servidor.endereco(), Globals.SERVER_CBM);
    }

    /**
     * Roda a fila principal (onde Volley entrega as respostas), com o relógio do aparelho andando,
     * até a condição valer.
     */
    protected static void aguarda(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("a condição não se cumpriu em 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** As threads de fila do Volley ainda vivas, uma CacheDispatcher por fila. */
    protected static Set<Thread> filasVolley() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CacheDispatcher && t.isAlive()).collect(Collectors.toSet());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A próxima tela que o app abriu, ou null. */
    protected static Intent proximaTela() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Se algum serviço desta classe foi iniciado. */
    protected static boolean iniciado(Class<?> servico) {
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (new ComponentName(app(), servico).equals(intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    protected static AlertDialog ultimoDialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String mensagem(AlertDialog dialogo) {
        return String.valueOf(shadowOf(dialogo).getMessage());
    }

    /** Toca um botão do diálogo e roda o que ele disparou. */
    protected static void toca(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Conecta o aparelho a uma WIFI com este endereço. */
    protected static void wifi(String ip) throws Exception {
        ConnectivityManager conexoes = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(conexoes).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Endereço de uma porta do loopback onde nada escuta. */
    protected static String servidorFora(String pagina) throws Exception {
        try (ServerSocket livre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + livre.getLocalPort() + "/" + pagina;
        }
    }

    protected static final String CAPITAL = "10.193.1.10";

    /** O app como a tela principal o deixa ao monitorar: usuário, servidor, viaturas e destinos. */
    protected static void monitorando(String usuario, String viaturas) throws Exception {
        Globals.setUserName(usuario);
        Globals.setServidorSelecionado(CAPITAL);
        Globals.setVtrSelecionada(viaturas);
        Globals.setArrayDestinos(new JSONArray("[{\"sigla\":\"HCENTRAL\",\"id\":\"1\",\"endereco\":\"Rua das Flores, 100\"},"
                + "{\"sigla\":\"HREGIONAL\",\"id\":\"2\",\"endereco\":\"Avenida Beira Mar, 2500\"}]"));
    }

    /** A central despacha uma ocorrência desta natureza para a viatura. */
    protected static String despacha(String viatura, String natureza) {
        Map<String, String> campos = new HashMap<>();
        campos.put("nm_tp_emergencia", natureza);
        campos.put("de_inicial", "Vítima caída na calçada");
        campos.put("nm_logradouro_prv", "Rua das Acácias");
        campos.put("nr_edificacao", "120");
        campos.put("nm_bairro_prv", "Centro");
        campos.put("nm_cidade", "Florianópolis");
        campos.put("nm_referencia", "Em frente à praça");
        campos.put("nm_pessoa", "Ana");
        return servidor.despachaOcorrencia(CAPITAL, viatura, campos);
    }

    /** O monitoramento recebe a ocorrência despachada e abre a tela dela: devolve esse intent. */
    protected static Intent entrega() throws Exception {
        ServiceController<MonitoramentoService> monitoramento = Robolectric.buildService(MonitoramentoService.class).create();
        Intent[] aberta = new Intent[1];
        aguarda(() -> (aberta[0] = proximaTela()) != null);
        monitoramento.destroy();
        return aberta[0];
    }
}
