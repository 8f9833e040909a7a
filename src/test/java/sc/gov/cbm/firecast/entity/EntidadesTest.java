package sc.gov.cbm.firecast.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.utils.Globals;

public class EntidadesTest extends TesteComServidor {

    /**
     * Builds a new received-occurrence payload on each call, so a test may change its copy without
     * affecting the others. tx_info_adicional is a JSON null on purpose.
     */
    private static JSONObject recebida() throws Exception {
        return new JSONObject().put("complemento_prv", "Casa 2").put("de_inicial", "Queda").put("nm_logradouro_prv", "Rua A")
                .put("nm_bairro_prv", "Centro").put("id_ocorrencia", "77").put("nm_referencia", "Praça").put("nr_fone", "999")
                .put("nm_pessoa", "Ana").put("nm_tp_emergencia", "ASU").put("id_viatura", "ASU-02").put("geracao", "2026-12-12 08:00")
                .put("nm_cidade", "Florianópolis").put("nr_edificacao", "120").put("tx_info_adicional", JSONObject.NULL)
                .put("nm_bombeiro", "Sd Lima");
    }

    @Test
    public void ocorrenciaRecebidaMontaOEndereco() throws Exception {
        Ocorrencias_193 completa = Ocorrencias_193.convertJSONtoOcorrencias(recebida());
        // The full address joins street, number, district and city with ", ".
        assertEquals("Rua A, 120, Centro, Florianópolis", completa.getEnderecoCompletoOcorrencia());
        // A JSON null comes back as the text "null", not as a Java null.
        assertEquals("null", completa.getInformacaoAdicional());
        assertEquals("Sd Lima", completa.getUsuarioCobomOcorrencia());

        // With a null nr_edificacao, the number and its separator are left out entirely, with no
        // empty slot such as ", ,".
        Ocorrencias_193 semNumero = Ocorrencias_193.convertJSONtoOcorrencias(recebida().put("nr_edificacao", JSONObject.NULL));
        assertEquals("Rua A, Centro, Florianópolis", semNumero.getEnderecoCompletoOcorrencia());

        JSONObject semPessoa = recebida();
        semPessoa.remove("nm_pessoa");
        // Without nm_pessoa the object is only partly filled: the phone is still set, but the type
        // and the full address stay null.
        Ocorrencias_193 parcial = Ocorrencias_193.convertJSONtoOcorrencias(semPessoa);
        assertEquals("999", parcial.getQsoSolicitante());
        assertNull(parcial.getTipoOcorrencia());
        assertNull(parcial.getEnderecoCompletoOcorrencia());
    }

    @Test
    public void ocorrenciaAbertaEDetalhes() throws Exception {
        JSONObject aberta = new JSONObject().put("id_ocorrencia", "77").put("id_viatura", "ASU-02").put("dt_ocorrido", "2026-12-12")
                .put("tm_ocorrido", "08:00").put("nm_tp_emergencia", "ASU").put("nm_logradouro_prv", "Rua A")
                .put("nm_bairro_atual", "Trindade").put("nr_edificacao", "120").put("nm_referencia", "Praça").put("nm_pessoa", "Ana")
                .put("nr_fone", "999").put("urgencia", "ALTA").put("nm_tipo_evento", "QUEDA").put("nm_tipo_acionamento", "193")
                .put("nm_cidade", "Florianópolis").put("nm_bombeiro", "Sd Lima").put("de_inicial", "Queda").put("tx_info_adicional", "x");
        // The closing build takes the date from dt_ocorrido only and the district from
        // nm_bairro_atual. It puts the city in the closing field, so cidadeOcorrencia and the full
        // address stay null.
        Ocorrencias_193 fechamento = Ocorrencias_193.buildOcorrenciaDefault(aberta);
        assertEquals("2026-12-12", fechamento.getGeracaoOcorrencia());
        assertEquals("Trindade", fechamento.getBairroOcorrencia());
        assertEquals("Florianópolis", fechamento.getCidadeOcorrenciaFechamento());
        assertNull(fechamento.getCidadeOcorrencia());
        assertNull(fechamento.getEnderecoCompletoOcorrencia());
        assertEquals("x", fechamento.getInformacaoAdicional());

        // The coordinates line of the list is read from Globals, so it has to be set before the
        // list is built.
        Globals.setDMSOcorrencia("Coordenadas: 27°35'43.4\"S 48°32'52.8\"W");
        List<String> linhas = Ocorrencias_193.Ocorrencia193asList(Ocorrencias_193.convertJSONtoOcorrencias(recebida()));
        assertEquals("Ocorrência: 77 gerada em: 2026-12-12 08:00", linhas.get(0));
        assertEquals("Coordenadas: 27°35'43.4\"S 48°32'52.8\"W", linhas.get(4));
        // Line positions are fixed: 0 is the header, 4 the coordinates, 9 the vehicle.
        assertEquals("Viatura: ASU-02", linhas.get(9));
    }

    @Test
    public void listasDoCadastro() throws Exception {
        // toString gives the name and getCodigo gives the key.
        assertEquals("ORDINÁRIA", ListasCadastroGu.buildListaEscalasDefault(
                new JSONObject().put("ch_tp_escala", "1").put("nm_tp_escala", "ORDINÁRIA")).toString());
        assertEquals("11", ListasCadastroGu.buildListaFuncoesDefault(
                new JSONObject().put("ch_tp_funcao", "11").put("nm_tp_funcao", "MOTORISTA")).getCodigo());
        // A numeric id_obm still comes back as a string code.
        assertEquals("101", ListasCadastroGu.buildListaObmsDefault(
                new JSONObject().put("id_obm", 101).put("nm_obm", "1º BBM")).getCodigo());
        assertEquals("ABT-03", ListasCadastroGu.buildListaViaturasDefault(
                new JSONObject().put("viatura", "ABT-03").put("nm_viatura", "AUTO BOMBA")).getCodigo());
        ListasCadastroGu semNome = ListasCadastroGu.buildListaCidadesDefault(new JSONObject().put("id_cidade", "4205407"));
        assertEquals("4205407", semNome.getCodigo());
        // With no name field, toString is null rather than empty.
        assertNull(semNome.toString());

        List<String> intervalos = ListasCadastroGu.buildListaIntervalos();
        // Exactly 21 intervals, running from "4-24" to "24-48".
        assertEquals(21, intervalos.size());
        assertEquals("4-24", intervalos.get(0));
        assertEquals("24-48", intervalos.get(20));
    }
}
