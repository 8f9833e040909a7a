package e193;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Substituto (stand-in) do servidor E193 da central de despacho dos bombeiros, que não se pode ter
 * aqui. Serve as páginas PHP que o app usa, num HttpServer do JDK em 127.0.0.1, com o estado em
 * memória, semeado de dados.txt; cada resposta é calculada do que foi enviado e do que ele guarda.
 * O que a equipe da central faz (despachar uma ocorrência, alterá-la, emitir uma ordem de serviço)
 * são métodos simples, chamados no mesmo processo.
 */
public class ServidorE193 {

    /** Chaves de Ocorrencias_193.convertJSONtoOcorrencias. */
    private static final List<String> CHAVES_OCORRENCIA = Arrays.asList("complemento_prv", "de_inicial",
            "nm_logradouro_prv", "nm_bairro_prv", "id_ocorrencia", "nm_referencia", "nr_fone", "nm_pessoa",
            "nm_tp_emergencia", "id_viatura", "geracao", "nm_cidade", "nr_edificacao", "tx_info_adicional", "nm_bombeiro");
    /** Chaves de Ocorrencias_193.buildOcorrenciaDefault. */
    private static final List<String> CHAVES_ABERTAS = Arrays.asList("id_ocorrencia", "id_viatura", "dt_ocorrido",
            "tm_ocorrido", "nm_tp_emergencia", "nm_logradouro_prv", "nm_bairro_atual", "nr_edificacao", "nm_referencia",
            "nm_pessoa", "nr_fone", "urgencia", "nm_tipo_evento", "nm_tipo_acionamento", "nm_cidade", "nm_bombeiro",
            "de_inicial", "tx_info_adicional");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");

    static class Usuario {
        String senha, matricula;
    }

    static class Viatura {
        String servidor, codigo, nome, cidade;
        Set<String> guarnicao = new LinkedHashSet<>();
    }

    static class Ocorrencia {
        String servidor, viatura;
        JSONObject dados;
        boolean entregue, encerrada;
        List<Map<String, String>> passos = new ArrayList<>();
    }

    static class Sessao {
        String servidor, viatura;
        LocalDateTime inicio, fim;
    }

    private final HttpServer http;
    private final Map<String, Usuario> usuarios = new HashMap<>();
    private final List<Viatura> viaturas = new ArrayList<>();
    private final List<String[]> hospitais = new ArrayList<>();
    private final List<String[]> ordens = new ArrayList<>();
    private final Map<String, List<String[]>> listasCadastro = new HashMap<>();
    private final List<Ocorrencia> ocorrencias = new ArrayList<>();
    private final List<Sessao> sessoes = new ArrayList<>();
    private final Map<String, JSONObject> posicoes = new HashMap<>();
    private final Map<String, byte[]> videos = new LinkedHashMap<>();

    private ServidorE193() throws IOException {
        reinicia();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::atende);
        http.start();
    }

    /** Inicia o servidor numa porta livre do loopback. */
    public static ServidorE193 inicia() throws IOException {
        return new ServidorE193();
    }

    /** Endereço base, com a barra final, como Globals.SERVER_CBM o espera. */
    public String endereco() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Volta ao estado de dados.txt, sem nada recebido. */
    public synchronized void reinicia() throws IOException {
        usuarios.clear();
        viaturas.clear();
        hospitais.clear();
        ordens.clear();
        listasCadastro.clear();
        ocorrencias.clear();
        sessoes.clear();
        posicoes.clear();
        videos.clear();
        try (InputStream entrada = ServidorE193.class.getResourceAsStream("dados.txt")) {
            for (String linha : new String(entrada.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (linha.isBlank() || linha.startsWith("#")) {
                    continue;
                }
                String[] c = linha.split(";", -1);
                String[] resto = Arrays.copyOfRange(c, 1, c.length);
                switch (c[0]) {
                    case "usuario":
                        Usuario u = new Usuario();
                        u.senha = c[2];
                        u.matricula = c[3];
                        usuarios.put(c[1], u);
                        break;
                    case "viatura":
                        Viatura v = new Viatura();
                        v.servidor = c[1];
                        v.codigo = c[2];
                        v.nome = c[3];
                        v.cidade = c[4];
                        v.guarnicao.addAll(lista(c[5]));
                        viaturas.add(v);
                        break;
                    case "hospital":
                        hospitais.add(resto);
                        break;
                    case "ordem":
                        ordens.add(resto);
                        break;
                    default:
                        listasCadastro.computeIfAbsent(c[0], k -> new ArrayList<>()).add(resto);
                }
            }
        }
    }

    /**
     * A central despacha uma ocorrência para uma viatura. Os campos usam as chaves do app; as que
     * faltam vão como null. Devolve o id da ocorrência.
     */
    public synchronized String despachaOcorrencia(String servidor, String viatura, Map<String, String> campos) {
        Ocorrencia o = new Ocorrencia();
        o.servidor = servidor;
        o.viatura = viatura;
        o.dados = new JSONObject(campos);
        LocalDateTime agora = LocalDateTime.now();
        String id = String.valueOf(1000 + ocorrencias.size());
        try {
            o.dados.put("id_ocorrencia", id).put("id_viatura", viatura)
                    .put("geracao", agora.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                    .put("dt_ocorrido", agora.toLocalDate().toString()).put("tm_ocorrido", agora.format(HORA));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ocorrencias.add(o);
        return id;
    }

    /** A central altera um dado da ocorrência, por exemplo tx_info_adicional ou o endereço. */
    public synchronized void alteraOcorrencia(String id, String chave, String valor) throws JSONException {
        ocorrencia(id).dados.put(chave, valor);
    }

    /** A central emite uma ordem de serviço para uma viatura num dia. */
    public synchronized void registraOrdem(String servidor, String viatura, String numero, String link, LocalDate dia) {
        ordens.add(new String[]{servidor, viatura, numero, link, dia.toString()});
    }

    /** Cada J (e escolha de hospital) recebido para a ocorrência, com todos os campos enviados. */
    public synchronized List<Map<String, String>> passos(String id) {
        return new ArrayList<>(ocorrencia(id).passos);
    }

    /** A última posição recebida da viatura (o texto "coordenadas" que o app envia), ou null. */
    public synchronized JSONObject ultimaPosicao(String viatura) {
        return posicoes.get(viatura);
    }

    /** Os vídeos recebidos, por nome de arquivo. */
    public synchronized Map<String, byte[]> videos() {
        return new LinkedHashMap<>(videos);
    }

    /** Se a viatura tem a sessão de hoje aberta (log 1 recebido e log 2 ainda não). */
    public synchronized boolean sessaoAberta(String servidor, String viatura) {
        Sessao s = sessaoDeHoje(servidor, viatura);
        return s != null && s.fim == null;
    }

    private void atende(HttpExchange troca) throws IOException {
        byte[] corpo = troca.getRequestBody().readAllBytes();
        String pagina = troca.getRequestURI().getPath().substring(1);
        Object resposta;
        synchronized (this) {
            try {
                if (pagina.equals("AndroidFileUpload/arquivo-recebe-videos.php")) {
                    resposta = recebeVideo(troca.getRequestHeaders().getFirst("Content-Type"), corpo);
                } else {
                    resposta = responde(pagina, formulario(new String(corpo, StandardCharsets.UTF_8)));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        int codigo = resposta == null ? 404 : 200;
        byte[] saida = resposta == null ? new byte[0] : resposta.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, saida.length == 0 ? -1 : saida.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(saida);
        }
    }

    private Object responde(String pagina, Map<String, String> f) throws JSONException {
        String servidor = f.get("servidor");
        switch (pagina) {
            case "arquivo-verificador-ldap.php": {
                Usuario u = usuarios.get(f.get("usuario"));
                boolean confere = u != null && u.senha.equals(f.get("senha"));
                return new JSONObject().put("chave", confere ? "1" : "0");
            }
            case "arquivo-seleciona-viaturas-matricula-novo.php": {
                JSONArray lista = new JSONArray();
                Usuario u = usuarios.get(f.get("usuario"));
                if (u != null) {
                    for (Viatura v : viaturas) {
                        if (v.servidor.equals(servidor) && v.guarnicao.contains(f.get("usuario"))) {
                            lista.put(v.codigo);
                        }
                    }
                    lista.put(u.matricula);
                }
                return lista;
            }
            case "arquivo-selecao-hospitais.php": {
                JSONArray lista = new JSONArray();
                for (String[] h : hospitais) {
                    if (h[0].equals(servidor)) {
                        lista.put(new JSONObject().put("sigla", h[1]).put("id", h[2]).put("endereco", h[3]));
                    }
                }
                return lista;
            }
            case "arquivo-questoes.php": {
                List<String> daViatura = lista(f.get("viatura_cadastrada"));
                for (String[] o : ordens) {
                    if (o[0].equals(servidor) && daViatura.contains(o[1]) && o[4].equals(LocalDate.now().toString())) {
                        return new JSONObject().put("questao", o[3]);
                    }
                }
                return new JSONObject().put("questao", "SEM ORDEM DE SERVIÇO PARA HOJE");
            }
            case "arquivo-cadastro-gu.php":
                return cadastroGu(f);
            case "arquivo-registra-log.php": {
                for (String codigo : lista(f.get("viaturas"))) {
                    Sessao s = sessaoDeHoje(servidor, codigo);
                    if ("1".equals(f.get("log")) && (s == null || s.fim != null)) {
                        s = new Sessao();
                        s.servidor = servidor;
                        s.viatura = codigo;
                        s.inicio = LocalDateTime.now();
                        sessoes.add(s);
                    } else if ("2".equals(f.get("log")) && s != null && s.fim == null) {
                        s.fim = LocalDateTime.now();
                    }
                }
                return new JSONObject().put("log", f.get("log"));
            }
            case "arquivo-recebe-ocorrencia.php":
            case "arquivo-recebe-nova-ocorrencia.php": {
                List<String> monitoradas = lista(f.get("viaturas"));
                for (Ocorrencia o : ocorrencias) {
                    if (!o.entregue && o.servidor.equals(servidor) && monitoradas.contains(o.viatura)) {
                        o.entregue = pagina.equals("arquivo-recebe-ocorrencia.php");
                        return copia(o.dados, CHAVES_OCORRENCIA);
                    }
                }
                return new JSONObject().put("id_ocorrencia", "SEM OCORRENCIA");
            }
            case "arquivo-atualizacao-jotas.php": {
                Ocorrencia o = ocorrencia(f.get("id_ocorrencia"));
                if (o != null) {
                    o.passos.add(f);
                    o.encerrada |= "j12".equals(f.get("jota"));
                }
                return new JSONObject().put("j12", o != null && o.encerrada ? "OK" : "NOT OK");
            }
            case "arquivo-atualiza-informacoes.php": {
                Ocorrencia o = emAtendimento(servidor, f.get("viatura_empenhada").replace("'", ""));
                return o == null ? new JSONObject() : copia(o.dados, CHAVES_OCORRENCIA);
            }
            case "locations/arquivo-recebe-coordenadas.php": {
                JSONObject posicao = new JSONObject(f.get("coordenadas"));
                posicoes.put(posicao.getString("viatura_empenhada"), posicao);
                return new JSONObject().put("coordenadas", posicao);
            }
            case "arquivo-ocorrencias-abertas.php": {
                JSONArray lista = new JSONArray();
                String matricula = f.get("matricula").replace("'", "");
                for (Ocorrencia o : ocorrencias) {
                    if (o.entregue && o.servidor.equals(servidor) && guarnicaoTem(servidor, o.viatura, matricula)) {
                        lista.put(copia(o.dados, CHAVES_ABERTAS));
                    }
                }
                return lista;
            }
            case "arquivo-consulta-ordens.php": {
                JSONArray lista = new JSONArray();
                for (String[] o : ordens) {
                    if (o[0].equals(servidor)) {
                        lista.put(new JSONObject().put("viatura", o[1]).put("numero", o[2]).put("link", o[3]));
                    }
                }
                if (lista.length() == 0) {
                    lista.put(new JSONObject().put("viatura", JSONObject.NULL).put("numero", JSONObject.NULL)
                            .put("link", "NENHUM REGISTRO"));
                }
                return lista;
            }
            case "arquivo-relatorio-cidades2.php": {
                JSONArray lista = new JSONArray();
                Set<String> vistas = new LinkedHashSet<>();
                for (Sessao s : sessoes) {
                    if (s.servidor.equals(servidor) && s.inicio.toLocalDate().equals(LocalDate.now())) {
                        vistas.add(s.viatura);
                        lista.put(new JSONObject().put("viatura", s.viatura).put("cidade", viatura(servidor, s.viatura).cidade)
                                .put("hora_inicio", s.inicio.format(HORA))
                                .put("hora_fim", s.fim == null ? JSONObject.NULL : s.fim.format(HORA))
                                .put("status", emAtendimento(servidor, s.viatura) != null ? "OCORRENCIA" : "LIVRE"));
                    }
                }
                return "1".equals(f.get("numero")) ? new JSONObject().put("quantidade", vistas.size()) : lista;
            }
            default:
                return null;
        }
    }

    private Object cadastroGu(Map<String, String> f) throws JSONException {
        String servidor = f.get("servidor");
        switch (f.get("verificador")) {
            case "tiposEscala":
                return listaCadastro("escala", "ch_tp_escala", "nm_tp_escala");
            case "tiposFuncao":
                return listaCadastro("funcao", "ch_tp_funcao", "nm_tp_funcao");
            case "obmsAtivas":
                return listaCadastro("obm", "id_obm", "nm_obm");
            case "cidadesAtivas":
                return listaCadastro("cidade", "id_cidade", "nm_cidade");
            case "viaturasAtivas": {
                JSONArray lista = new JSONArray();
                for (Viatura v : viaturas) {
                    if (v.servidor.equals(servidor)) {
                        lista.put(new JSONObject().put("viatura", v.codigo).put("nm_viatura", v.nome));
                    }
                }
                return lista;
            }
            case "cadastrar": {
                Viatura v = viatura(servidor, f.get("viaturaSelecionada"));
                boolean valido = v != null && temCodigo("escala", f.get("tipoSelecionado"))
                        && temCodigo("funcao", f.get("funcaoSelecionada")) && temCodigo("obm", f.get("obmSelecionada"))
                        && temCodigo("cidade", f.get("idCidadeSelecionada"));
                for (String campo : Arrays.asList("intervaloSelecionado", "matriculaSelecionada", "usuarioSelecionado",
                        "dia", "mes", "ano", "hora", "minuto")) {
                    valido &= f.get(campo) != null && !f.get(campo).isEmpty();
                }
                if (valido) {
                    v.guarnicao.add(f.get("usuarioSelecionado"));
                }
                return new JSONObject().put("CADASTRO", valido ? "OK" : "ERRO");
            }
            default:
                return null;
        }
    }

    private JSONArray listaCadastro(String tipo, String chaveCodigo, String chaveNome) throws JSONException {
        JSONArray lista = new JSONArray();
        for (String[] item : listasCadastro.get(tipo)) {
            lista.put(new JSONObject().put(chaveCodigo, item[0]).put(chaveNome, item[1]));
        }
        return lista;
    }

    private boolean temCodigo(String tipo, String codigo) {
        for (String[] item : listasCadastro.get(tipo)) {
            if (item[0].equals(codigo)) {
                return true;
            }
        }
        return false;
    }

    /** Guarda o arquivo de um envio multipart/form-data. */
    private Object recebeVideo(String tipo, byte[] corpo) throws JSONException {
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + "boundary=".length());
        String texto = new String(corpo, StandardCharsets.ISO_8859_1);
        int nome = texto.indexOf("filename=\"") + "filename=\"".length();
        String arquivo = texto.substring(nome, texto.indexOf('"', nome));
        int inicio = texto.indexOf("\r\n\r\n", nome) + 4;
        int fim = texto.indexOf("\r\n" + limite, inicio);
        videos.put(arquivo, Arrays.copyOfRange(corpo, inicio, fim));
        return new JSONObject().put("arquivo", arquivo).put("tamanho", fim - inicio);
    }

    private Ocorrencia ocorrencia(String id) {
        for (Ocorrencia o : ocorrencias) {
            if (o.dados.optString("id_ocorrencia").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** A ocorrência entregue à viatura e ainda não encerrada (J12). */
    private Ocorrencia emAtendimento(String servidor, String viatura) {
        for (Ocorrencia o : ocorrencias) {
            if (o.entregue && !o.encerrada && o.servidor.equals(servidor) && o.viatura.equals(viatura)) {
                return o;
            }
        }
        return null;
    }

    private Viatura viatura(String servidor, String codigo) {
        for (Viatura v : viaturas) {
            if (v.servidor.equals(servidor) && v.codigo.equals(codigo)) {
                return v;
            }
        }
        return null;
    }

    private boolean guarnicaoTem(String servidor, String codigo, String matricula) {
        Viatura v = viatura(servidor, codigo);
        for (Map.Entry<String, Usuario> u : usuarios.entrySet()) {
            if (u.getValue().matricula.equals(matricula) && v != null && v.guarnicao.contains(u.getKey())) {
                return true;
            }
        }
        return false;
    }

    private Sessao sessaoDeHoje(String servidor, String viatura) {
        Sessao ultima = null;
        for (Sessao s : sessoes) {
            if (s.servidor.equals(servidor) && s.viatura.equals(viatura) && s.inicio.toLocalDate().equals(LocalDate.now())) {
                ultima = s;
            }
        }
        return ultima;
    }

    private static JSONObject copia(JSONObject dados, List<String> chaves) throws JSONException {
        JSONObject copia = new JSONObject();
        for (String chave : chaves) {
            Object valor = dados.opt(chave);
            if (valor == null && chave.equals("nm_bairro_atual")) {
                valor = dados.opt("nm_bairro_prv");
            }
            copia.put(chave, valor == null ? JSONObject.NULL : valor);
        }
        return copia;
    }

    /** Lista de viaturas como o app a envia: 'ABTR-01','ASU-02' (aspas simples opcionais). */
    private static List<String> lista(String texto) {
        List<String> itens = new ArrayList<>();
        if (texto != null) {
            for (String item : texto.split(",")) {
                if (!item.isBlank()) {
                    itens.add(item.replace("'", "").trim());
                }
            }
        }
        return itens;
    }

    private static Map<String, String> formulario(String corpo) {
        Map<String, String> campos = new HashMap<>();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return campos;
    }
}
