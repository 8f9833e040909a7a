package sc.gov.cbm.firecast.entity;

import java.util.ArrayList;

/**
 * Servidor E193 que o usuário escolhe nas listas; o endereço só vai como o valor "servidor" das
 * requisições. toString devolve o nome, que é o que os spinners mostram.
 */
public class Servidores_193
{
    private String nome;
    private String ip;

    public Servidores_193(String nome, String ip)
    {
        this.nome = nome;
        this.ip = ip;
    }

    public String getIp()
    {
        return ip;
    }

    @Override
    public String toString()
    {
        return nome;
    }

    /**
     * A ordem é fixa: MainActivity guarda a posição escolhida e a restaura na próxima abertura.
     */
    public static ArrayList<Servidores_193> listaServidores()
    {
        ArrayList<Servidores_193> servidores = new ArrayList<>();

        servidores.add(new Servidores_193("E193 CAPITAL", "10.193.1.10"));
        servidores.add(new Servidores_193("E193 NORTE", "10.193.2.10"));
        servidores.add(new Servidores_193("E193 SUL", "10.193.3.10"));
        servidores.add(new Servidores_193("E193 OESTE", "10.193.4.10"));

        return servidores;
    }
}
