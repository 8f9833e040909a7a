package sc.gov.cbm.firecast.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-string option for the victim form; toString returns the name so a picker shows the text
 * directly. Each list method builds a new list on every call, so callers may change it freely.
 */
public class ListasInformacoesVitima
{
    private String nome;

    public String getNome()
    {
        return nome;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    public ListasInformacoesVitima(String nome)
    {
        this.nome = nome;
    }

    @Override
    public String toString()
    {
        return getNome();
    }

    /**
     * The first entry means no injury and the rest are body regions; the order here is the order
     * the user sees, and any code that matches by position or by exact text depends on it.
     */
    public static List<ListasInformacoesVitima> ListadeLesoes()
    {
        List<ListasInformacoesVitima> lesoes = new ArrayList<>();

        lesoes.add(new ListasInformacoesVitima("NÃO HOUVE"));
        lesoes.add(new ListasInformacoesVitima("CRÂNIO"));
        lesoes.add(new ListasInformacoesVitima("FACE"));
        lesoes.add(new ListasInformacoesVitima("PESCOÇO"));
        lesoes.add(new ListasInformacoesVitima("DORSO"));
        lesoes.add(new ListasInformacoesVitima("TÓRAX"));
        lesoes.add(new ListasInformacoesVitima("ABDOMEN"));
        lesoes.add(new ListasInformacoesVitima("MSD"));
        lesoes.add(new ListasInformacoesVitima("MSE"));
        lesoes.add(new ListasInformacoesVitima("MID"));
        lesoes.add(new ListasInformacoesVitima("MIE"));

        return lesoes;
    }

    public static List<ListasInformacoesVitima> TipoVitima()
    {
        List<ListasInformacoesVitima> tipoVitima = new ArrayList<>();

        tipoVitima.add(new ListasInformacoesVitima("SOLICITANTE"));
        tipoVitima.add(new ListasInformacoesVitima("VÍTIMA"));
        tipoVitima.add(new ListasInformacoesVitima("AGENTE"));
        tipoVitima.add(new ListasInformacoesVitima("TESTEMUNHA"));

        return tipoVitima;
    }

    /**
     * The four values cover conveyed or not, each with and without death; the exact strings may be
     * compared elsewhere, so accents and the slash must stay as written.
     */
    public static List<ListasInformacoesVitima> SituacaoVitima()
    {
        List<ListasInformacoesVitima> tipoVitima = new ArrayList<>();

        tipoVitima.add(new ListasInformacoesVitima("VÍTIMA CONDUZIDA"));
        tipoVitima.add(new ListasInformacoesVitima("VÍTIMA CONDUZIDA/ÓBITO"));
        tipoVitima.add(new ListasInformacoesVitima("VÍTIMA NÃO CONDUZIDA"));
        tipoVitima.add(new ListasInformacoesVitima("VÍTIMA NÃO CONDUZIDA/ÓBITO"));

        return tipoVitima;
    }

    public static List<ListasInformacoesVitima> GeneroVitima()
    {
        List<ListasInformacoesVitima> generoVitima = new ArrayList<>();

        generoVitima.add(new ListasInformacoesVitima("MASCULINO"));
        generoVitima.add(new ListasInformacoesVitima("FEMININO"));

        return generoVitima;
    }

    /**
     * As in most of the lists below, NÃO DECLARADO comes first, so index 0 is the not-declared
     * choice.
     */
    public static List<ListasInformacoesVitima> CorPeleVitima()
    {
        List<ListasInformacoesVitima> cpv = new ArrayList<>();

        cpv.add(new ListasInformacoesVitima("NÃO DECLARADO"));
        cpv.add(new ListasInformacoesVitima("BRANCO"));
        cpv.add(new ListasInformacoesVitima("INDÍGENA"));
        cpv.add(new ListasInformacoesVitima("NEGRO"));
        cpv.add(new ListasInformacoesVitima("PARDO"));
        cpv.add(new ListasInformacoesVitima("AMARELO"));

        return cpv;
    }

    public static List<ListasInformacoesVitima> SituacaoVitimaVeiculo()
    {
        List<ListasInformacoesVitima> situacaoVitimaVeiculo = new ArrayList<>();

        situacaoVitimaVeiculo.add(new ListasInformacoesVitima("NÃO DECLARADO"));
        situacaoVitimaVeiculo.add(new ListasInformacoesVitima("À PÉ"));
        situacaoVitimaVeiculo.add(new ListasInformacoesVitima("EM AUTOMÓVEL"));
        situacaoVitimaVeiculo.add(new ListasInformacoesVitima("EM BICICLETA"));
        situacaoVitimaVeiculo.add(new ListasInformacoesVitima("EM MOTOCICLETA"));
        situacaoVitimaVeiculo.add(new ListasInformacoesVitima("EM EMBARCAÇÃO"));

        return situacaoVitimaVeiculo;
    }

    public static List<ListasInformacoesVitima> TipoVeiculo()
    {
        List<ListasInformacoesVitima> tipoVeiculo = new ArrayList<>();

        tipoVeiculo.add(new ListasInformacoesVitima("NÃO DECLARADO"));
        tipoVeiculo.add(new ListasInformacoesVitima("RODOVIÁRIO"));
        tipoVeiculo.add(new ListasInformacoesVitima("FERROVIÁRIO"));
        tipoVeiculo.add(new ListasInformacoesVitima("NÁUTICO"));
        tipoVeiculo.add(new ListasInformacoesVitima("METROVIÁRIO"));
        tipoVeiculo.add(new ListasInformacoesVitima("AEROVIÁRIO"));

        return tipoVeiculo;
    }

    public static List<ListasInformacoesVitima> PosicaoVitimaVeiculo()
    {
        List<ListasInformacoesVitima> posicaoVitimaVeiculo = new ArrayList<>();

        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("NÃO DECLARADO"));
        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("COMO CONDUTOR"));
        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("NO BANCO DIANTEIRO"));
        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("NO BANCO TRASEIRO"));
        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("NA GARUPA"));
        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("NA CADEIRA DE BEBÊ"));
        posicaoVitimaVeiculo.add(new ListasInformacoesVitima("NA CARROCERIA"));

        return posicaoVitimaVeiculo;
    }

    /**
     * The º is a literal character, so this file's encoding has to be kept for it to show
     * correctly.
     */
    public static List<ListasInformacoesVitima> GrauQueimadura()
    {
        List<ListasInformacoesVitima> grauQueimadura = new ArrayList<>();

        grauQueimadura.add(new ListasInformacoesVitima("NÃO DECLARADO"));
        grauQueimadura.add(new ListasInformacoesVitima("1º GRAU"));
        grauQueimadura.add(new ListasInformacoesVitima("2º GRAU"));
        grauQueimadura.add(new ListasInformacoesVitima("3º GRAU"));


        return grauQueimadura;
    }
}
