package sc.gov.cbm.firecast.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Code/name pair built from one row of a server JSON list; toString returns the name, so a list or
 * adapter of these shows the name while the code stays behind for lookups.
 */
public class ListasCadastroGu
{
    String nome;
    String codigo;

    public String getNome()
    {
        return nome;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    public String getCodigo()
    {
        return codigo;
    }

    public void setCodigo(String codigo)
    {
        this.codigo = codigo;
    }

    @Override
    public String toString()
    {
        return getNome();
    }

    /**
     * Reads ch_tp_escala and nm_tp_escala. If a key is missing, getString throws, the trace is
     * printed and the object comes back with any field set before the failure; with the code
     * missing, both are null. A null name then makes toString return null.
     */
    public static ListasCadastroGu buildListaEscalasDefault(JSONObject jsonObject)
    {
        ListasCadastroGu escalasGU = new ListasCadastroGu();
        try
        {
            escalasGU.setCodigo(jsonObject.getString("ch_tp_escala"));
            escalasGU.setNome(jsonObject.getString("nm_tp_escala"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return escalasGU;
    }

    public static ListasCadastroGu buildListaFuncoesDefault(JSONObject jsonObject)
    {
        ListasCadastroGu funcoesGU = new ListasCadastroGu();
        try
        {
            funcoesGU.setCodigo(jsonObject.getString("ch_tp_funcao"));
            funcoesGU.setNome(jsonObject.getString("nm_tp_funcao"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return funcoesGU;
    }

    /**
     * Same partial-result rule as the other builders; id_obm is read as a string even when the
     * server sends a number.
     */
    public static ListasCadastroGu buildListaObmsDefault(JSONObject jsonObject)
    {
        ListasCadastroGu obmsGU = new ListasCadastroGu();
        try
        {
            obmsGU.setCodigo(jsonObject.getString("id_obm"));
            obmsGU.setNome(jsonObject.getString("nm_obm"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return obmsGU;
    }

    /**
     * The code key here is "viatura", not an id_ prefixed key as in the other builders.
     */
    public static ListasCadastroGu buildListaViaturasDefault(JSONObject jsonObject)
    {
        ListasCadastroGu viaturaGU = new ListasCadastroGu();
        try
        {
            viaturaGU.setCodigo(jsonObject.getString("viatura"));
            viaturaGU.setNome(jsonObject.getString("nm_viatura"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return viaturaGU;
    }

    public static ListasCadastroGu buildListaCidadesDefault(JSONObject jsonObject)
    {
        ListasCadastroGu cidadesGU = new ListasCadastroGu();
        try
        {
            cidadesGU.setCodigo(jsonObject.getString("id_cidade"));
            cidadesGU.setNome(jsonObject.getString("nm_cidade"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cidadesGU;
    }

    /**
     * Fixed choices returned in this order, 4-24 first and 24-48 last. Nothing in the try can
     * throw a checked exception, so the catch never changes the result; each call returns a new
     * list.
     */
    public static ArrayList<String> buildListaIntervalos()
    {
        ArrayList<String> listaIntervalosGU = new ArrayList<>();
        try
        {
            listaIntervalosGU.add("4-24");
            listaIntervalosGU.add("5-11");
            listaIntervalosGU.add("5-13");
            listaIntervalosGU.add("5-19");
            listaIntervalosGU.add("6-12");
            listaIntervalosGU.add("6-13");
            listaIntervalosGU.add("6-18");
            listaIntervalosGU.add("6-24");
            listaIntervalosGU.add("6-48");
            listaIntervalosGU.add("6-60");
            listaIntervalosGU.add("6-66");
            listaIntervalosGU.add("6-84");
            listaIntervalosGU.add("8-16");
            listaIntervalosGU.add("8-83");
            listaIntervalosGU.add("12-24");
            listaIntervalosGU.add("12-36");
            listaIntervalosGU.add("12-48");
            listaIntervalosGU.add("13-35");
            listaIntervalosGU.add("14-10");
            listaIntervalosGU.add("14-34");
            listaIntervalosGU.add("24-48");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return listaIntervalosGU;
    }
}
