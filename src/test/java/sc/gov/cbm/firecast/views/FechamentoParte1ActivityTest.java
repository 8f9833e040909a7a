package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.utils.Globals;

public class FechamentoParte1ActivityTest extends TesteComServidor {

    @Test
    public void listaAsOcorrenciasDaMatricula() throws Exception {
        monitorando("joao", "'ASU-02','ABT-03'");
        String id = despacha("ASU-02", "ASU - QUEDA");
        entrega();
        despacha("ABT-03", "ABT - INCÊNDIO");
        entrega();
        // The enrollment number is stored with the quotes around it, in the same quoted form as
        // the vehicle list given to monitorando.
        Globals.setMatricula("'123456'");

        // Snapshot of the threads from filasVolley, so the last wait can prove that destroying the
        // screen leaves no new ones running.
        Set<Thread> antes = filasVolley();
        ActivityController<FechamentoParte1Activity> controle = Robolectric.buildActivity(FechamentoParte1Activity.class).setup();
        FechamentoParte1Activity tela = controle.get();
        ListView lista = tela.findViewById(R.id.lv_ocorrenciasabertas);
        // The list fills asynchronously. Two occurrences were delivered, but exactly one row,
        // ASU-02, is expected.
        aguarda(() -> lista.getAdapter() != null && lista.getChildCount() == 1);
        assertEquals("ASU-02", ((TextView) lista.getChildAt(0).findViewById(R.id.tv_viatura_ocorrencia)).getText().toString());
        assertEquals(id, ((TextView) lista.getChildAt(0).findViewById(R.id.tv_id_ocorrencia)).getText().toString());

        // Tapping a row is what stores the occurrence for the closing flow in Globals.
        shadowOf(lista).performItemClick(0);
        assertEquals(id, Globals.getOcorrenciaFechamento().getIdOcorrencia());
        assertEquals("Florianópolis", Globals.getOcorrenciaFechamento().getCidadeOcorrenciaFechamento());
        controle.destroy();
        aguarda(() -> antes.containsAll(filasVolley()));
    }
}
