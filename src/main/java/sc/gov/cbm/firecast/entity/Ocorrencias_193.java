package sc.gov.cbm.firecast.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sc.gov.cbm.firecast.utils.Globals;

/**
 * One emergency record. It is filled by either convertJSONtoOcorrencias or buildOcorrenciaDefault,
 * and each fills a different set of fields; the fields a builder skips stay null.
 */
public class Ocorrencias_193
{
    private String idOcorrencia;
    private String tipoOcorrencia;
    private String descricaoOcorrencia;
    private String logradouroOcorrencia;
    private String pontoReferencia;
    private String complementoOcorrencia;
    private String solicitanteOcorrencia;
    private String qsoSolicitante;
    private String viatura;
    private String geracaoOcorrencia;
    private String enderecoCompleto;
    private String cidadeOcorrencia;
    private String bairroOcorrencia;
    private String numeroEdificacaoOcorrencia;
    private String cidadeOcorrenciaFechamento;
    private String usuarioCobomOcorrencia;
    private String horaOcorrencia;
    private String acionamentoOcorrencia;
    private String urgenciaOcorrencia;
    private String eventoOcorrencia;
    private String informacaoAdicional;

    public String getInformacaoAdicional()
    {
        return informacaoAdicional;
    }

    public void setInformacaoAdicional(String informacaoAdicional)
    {
        this.informacaoAdicional = informacaoAdicional;
    }

    public String getCidadeOcorrenciaFechamento()
    {
        return cidadeOcorrenciaFechamento;
    }

    public void setCidadeOcorrenciaFechamento(String cidadeOcorrenciaFechamento)
    {
        this.cidadeOcorrenciaFechamento = cidadeOcorrenciaFechamento;
    }

    public String getUsuarioCobomOcorrencia()
    {
        return usuarioCobomOcorrencia;
    }

    public void setUsuarioCobomOcorrencia(String usuarioCobomOcorrencia)
    {
        this.usuarioCobomOcorrencia = usuarioCobomOcorrencia;
    }

    public String getHoraOcorrencia()
    {
        return horaOcorrencia;
    }

    public void setHoraOcorrencia(String horaOcorrencia)
    {
        this.horaOcorrencia = horaOcorrencia;
    }

    public String getAcionamentoOcorrencia()
    {
        return acionamentoOcorrencia;
    }

    public void setAcionamentoOcorrencia(String acionamentoOcorrencia)
    {
        this.acionamentoOcorrencia = acionamentoOcorrencia;
    }

    public String getUrgenciaOcorrencia()
    {
        return urgenciaOcorrencia;
    }

    public void setUrgenciaOcorrencia(String urgenciaOcorrencia)
    {
        this.urgenciaOcorrencia = urgenciaOcorrencia;
    }

    public String getEventoOcorrencia()
    {
        return eventoOcorrencia;
    }

    public void setEventoOcorrencia(String eventoOcorrencia)
    {
        this.eventoOcorrencia = eventoOcorrencia;
    }

    public String getEnderecoCompleto()
    {
        return enderecoCompleto;
    }

    public void setEnderecoCompleto(String enderecoCompleto)
    {
        this.enderecoCompleto = enderecoCompleto;
    }

    public String getNumeroEdificacaoOcorrencia()
    {
        return numeroEdificacaoOcorrencia;
    }

    public void setNumeroEdificacaoOcorrencia(String numeroEdificacaoOcorrencia)
    {
        this.numeroEdificacaoOcorrencia = numeroEdificacaoOcorrencia;
    }

    public String getCidadeOcorrencia()
    {
        return cidadeOcorrencia;
    }

    public void setCidadeOcorrencia(String cidadeOcorrencia)
    {
        this.cidadeOcorrencia = cidadeOcorrencia;
    }

    public String getBairroOcorrencia()
    {
        return bairroOcorrencia;
    }

    public void setBairroOcorrencia(String bairroOcorrencia)
    {
        this.bairroOcorrencia = bairroOcorrencia;
    }

    /**
     * Returns the same field as getEnderecoCompleto; it has a value only after
     * setEnderecoCompletoOcorrencia has run.
     */
    public String getEnderecoCompletoOcorrencia()
    {
        return enderecoCompleto;
    }

    /**
     * Joins street, number, district and city with ", ". The number is left out only when it
     * equals the text "null", which is what org.json getString gives for a JSON null. Example:
     * "Rua A", "null", "Centro", "X" gives "Rua A, Centro, X". A Java null number throws a
     * NullPointerException here. The other parts are joined as they are, so a missing part shows
     * up as "null" in the text.
     */
    public void setEnderecoCompletoOcorrencia()
    {
        if(getNumeroEdificacaoOcorrencia().equals("null"))
        {
            this.enderecoCompleto = getLogradouroOcorrencia() + ", " + getBairroOcorrencia() + ", " + getCidadeOcorrencia();
        }
        else
        {
            this.enderecoCompleto = getLogradouroOcorrencia() + ", " + getNumeroEdificacaoOcorrencia() + ", " + getBairroOcorrencia() + ", " + getCidadeOcorrencia();
        }
    }

    public String getGeracaoOcorrencia()
    {
        return geracaoOcorrencia;
    }

    public void setGeracaoOcorrencia(String geracaoOcorrencia)
    {
        this.geracaoOcorrencia = geracaoOcorrencia;
    }

    public String getViatura()
    {
        return viatura;
    }

    public void setViatura(String viatura)
    {
        this.viatura = viatura;
    }

    public String getTipoOcorrencia()
    {
        return tipoOcorrencia;
    }

    public void setTipoOcorrencia(String tipoOcorrencia)
    {
        this.tipoOcorrencia = tipoOcorrencia;
    }

    public String getDescricaoOcorrencia()
    {
        return descricaoOcorrencia;
    }

    public void setDescricaoOcorrencia(String descricaoOcorrencia)
    {
        this.descricaoOcorrencia = descricaoOcorrencia;
    }

    public String getIdOcorrencia()
    {
        return idOcorrencia;
    }

    public void setIdOcorrencia(String idOcorrencia)
    {
        this.idOcorrencia = idOcorrencia;
    }

    public String getSolicitanteOcorrencia()
    {
        return solicitanteOcorrencia;
    }

    public void setSolicitanteOcorrencia(String solicitanteOcorrencia)
    {
        this.solicitanteOcorrencia = solicitanteOcorrencia;
    }

    public String getQsoSolicitante()
    {
        return qsoSolicitante;
    }

    public void setQsoSolicitante(String qsoSolicitante)
    {
        this.qsoSolicitante = qsoSolicitante;
    }

    public String getLogradouroOcorrencia()
    {
        return logradouroOcorrencia;
    }

    public void setLogradouroOcorrencia(String logradouroOcorrencia)
    {
        this.logradouroOcorrencia = logradouroOcorrencia;
    }

    public String getPontoReferencia()
    {
        return pontoReferencia;
    }

    public void setPontoReferencia(String pontoReferencia)
    {
        this.pontoReferencia = pontoReferencia;
    }

    public String getComplementoOcorrencia()
    {
        return complementoOcorrencia;
    }

    public void setComplementoOcorrencia(String complementoOcorrencia)
    {
        this.complementoOcorrencia = complementoOcorrencia;
    }

    /**
     * Steps run in order and stop at the first missing key. Whatever was set before it stays, and
     * the later fields remain null.
     */
    public static Ocorrencias_193 convertJSONtoOcorrencias(JSONObject ocorrenciaJson)
    {
        Ocorrencias_193 ocorrencias193 = new Ocorrencias_193();
        try
        {
            ocorrencias193.setComplementoOcorrencia(ocorrenciaJson.getString("complemento_prv"));
            ocorrencias193.setDescricaoOcorrencia(ocorrenciaJson.getString("de_inicial"));
            ocorrencias193.setLogradouroOcorrencia(ocorrenciaJson.getString("nm_logradouro_prv"));
            ocorrencias193.setBairroOcorrencia(ocorrenciaJson.getString("nm_bairro_prv"));
            ocorrencias193.setIdOcorrencia(ocorrenciaJson.getString("id_ocorrencia"));
            ocorrencias193.setPontoReferencia(ocorrenciaJson.getString("nm_referencia"));
            ocorrencias193.setQsoSolicitante(ocorrenciaJson.getString("nr_fone"));
            ocorrencias193.setSolicitanteOcorrencia(ocorrenciaJson.getString("nm_pessoa"));
            ocorrencias193.setTipoOcorrencia(ocorrenciaJson.getString("nm_tp_emergencia"));
            ocorrencias193.setViatura(ocorrenciaJson.getString("id_viatura"));
            ocorrencias193.setGeracaoOcorrencia(ocorrenciaJson.getString("geracao"));
            ocorrencias193.setCidadeOcorrencia(ocorrenciaJson.getString("nm_cidade"));
            // The number must be set before the next line, which reads it along with street,
            // district and city.
            ocorrencias193.setNumeroEdificacaoOcorrencia(ocorrenciaJson.getString("nr_edificacao"));
            ocorrencias193.setEnderecoCompletoOcorrencia();
            // These two keys are read after the address is built, so if either is missing the
            // address is still complete.
            ocorrencias193.setInformacaoAdicional(ocorrenciaJson.getString("tx_info_adicional"));
            ocorrencias193.setUsuarioCobomOcorrencia(ocorrenciaJson.getString("nm_bombeiro"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ocorrencias193;
    }

    /**
     * Lines are returned in display order. The fifth line comes from Globals and not from the
     * record. Any null field is shown as the text "null".
     */
    public static List<String> Ocorrencia193asList(Ocorrencias_193 ocorrencia)
    {
        List<String> textoInforme_193 = new ArrayList<>();
        try
        {
            textoInforme_193.add("Ocorrência: " + ocorrencia.getIdOcorrencia() + " gerada em: " + ocorrencia.getGeracaoOcorrencia());
            textoInforme_193.add("Descrição: " + ocorrencia.getDescricaoOcorrencia());
            textoInforme_193.add("Referência: " + ocorrencia.getPontoReferencia());
            textoInforme_193.add("Complemento: " + ocorrencia.getComplementoOcorrencia());
            textoInforme_193.add(Globals.getDMSOcorrencia());
            textoInforme_193.add("Solicitante: " + ocorrencia.getSolicitanteOcorrencia());
            textoInforme_193.add("QSO Solicitante: " + ocorrencia.getQsoSolicitante());
            textoInforme_193.add("Endereço: " + ocorrencia.getEnderecoCompletoOcorrencia());
            textoInforme_193.add("Tipo: " + ocorrencia.getTipoOcorrencia());
            textoInforme_193.add("Viatura: " + ocorrencia.getViatura());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return textoInforme_193;
    }

    /**
     * Uses dt_ocorrido for the generation field and adds the time, urgency, event and trigger. The
     * city goes into cidadeOcorrenciaFechamento, not cidadeOcorrencia. The district is read from
     * nm_bairro_atual. The full address is never built here, so getEnderecoCompletoOcorrencia
     * returns null for these records.
     */
    public static Ocorrencias_193 buildOcorrenciaDefault(JSONObject jsonObject)
    {
        Ocorrencias_193 ocorrencias = new Ocorrencias_193();
        try
        {
            ocorrencias.setIdOcorrencia(jsonObject.getString("id_ocorrencia"));
            ocorrencias.setViatura(jsonObject.getString("id_viatura"));
            ocorrencias.setGeracaoOcorrencia(jsonObject.getString("dt_ocorrido"));
            ocorrencias.setHoraOcorrencia(jsonObject.getString("tm_ocorrido"));
            ocorrencias.setTipoOcorrencia(jsonObject.getString("nm_tp_emergencia"));
            ocorrencias.setLogradouroOcorrencia(jsonObject.getString("nm_logradouro_prv"));
            ocorrencias.setBairroOcorrencia(jsonObject.getString("nm_bairro_atual"));
            ocorrencias.setNumeroEdificacaoOcorrencia(jsonObject.getString("nr_edificacao"));
            ocorrencias.setPontoReferencia(jsonObject.getString("nm_referencia"));
            ocorrencias.setSolicitanteOcorrencia(jsonObject.getString("nm_pessoa"));
            ocorrencias.setQsoSolicitante(jsonObject.getString("nr_fone"));
            ocorrencias.setUrgenciaOcorrencia(jsonObject.getString("urgencia"));
            ocorrencias.setEventoOcorrencia(jsonObject.getString("nm_tipo_evento"));
            ocorrencias.setAcionamentoOcorrencia(jsonObject.getString("nm_tipo_acionamento"));
            ocorrencias.setCidadeOcorrenciaFechamento(jsonObject.getString("nm_cidade"));
            ocorrencias.setUsuarioCobomOcorrencia(jsonObject.getString("nm_bombeiro"));
            ocorrencias.setDescricaoOcorrencia(jsonObject.getString("de_inicial"));
            ocorrencias.setInformacaoAdicional(jsonObject.getString("tx_info_adicional"));


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ocorrencias;
    }
}
