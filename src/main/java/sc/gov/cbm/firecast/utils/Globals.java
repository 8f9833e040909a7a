/*
 * Holds process-wide static state shared between screens. It covers the server page addresses
 * built from one base, the broadcast action names and preference keys, and mutable fields for the
 * user, the selected vehicle and server, occurrence records, coordinates and lookup lists. Every
 * field is static, so a getter returns whatever the last setter stored, for as long as the process
 * lives. Only the access token and the uploaded directory size are read from SharedPreferences,
 * lazily on first use, and then cached here. Lists and records are handed out by reference, so a
 * caller that changes one changes what every screen sees.
 */
package sc.gov.cbm.firecast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sc.gov.cbm.firecast.entity.ClasseVitima;
import sc.gov.cbm.firecast.entity.ListasCadastroGu;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;

/**
 * Classe para criação de um Singleton para passagem de informações entre telas não relacionadas
 */
public class Globals {

    /**
     * Alternative base address; every page constant below is built from SERVER_CBM instead.
     */
    public static final String LOCAL = "http://192.168.122.1:3000/";
    /**
     * Base for every PAGINA_ constant; keep the trailing slash, since the page paths are appended
     * without one. The system property "firecast.servidor" switches hosts; it is read once, when
     * this class loads.
     */
    public static final String SERVER_CBM = System.getProperty("firecast.servidor", "https://services.example/");

    //DADOS LOCAIS
    public static final String PAGINA_CIDADES = SERVER_CBM + "arquivo-relatorio-cidades2.php";
    public static final String PAGINA_QUESTOES = SERVER_CBM + "arquivo-questoes.php";
    //FECHAMENTO
    public static final String PAGINA_CARACTERISTICAS_EVENTO = SERVER_CBM + "fechamento/arquivo-caracteristicas-evento.php";
    public static final String PAGINA_DADOS_COMPLEMENTARES = SERVER_CBM + "fechamento/arquivo-dados-complementares.php";
    //OCORRENCIAS
    public static final String PAGINA_CONSULTA_ORDENS = SERVER_CBM + "arquivo-consulta-ordens.php";
    public static final String PAGINA_OCORRENCIAS = SERVER_CBM + "arquivo-recebe-ocorrencia.php";
    public static final String PAGINA_OCORRENCIAS_ABERTAS = SERVER_CBM + "arquivo-ocorrencias-abertas.php";
    public static final String PAGINA_NOVAS_OCORRENCIAS = SERVER_CBM + "arquivo-recebe-nova-ocorrencia.php";
    public static final String PAGINA_ATUALIZA_OCORRENCIA = SERVER_CBM + "arquivo-atualiza-informacoes.php";
    //LOCALIZAÇÕES
    public static final String PAGINA_LOCATIONS = SERVER_CBM + "locations/arquivo-recebe-coordenadas.php";
    //VIDEOS
    public static final String PAGINA_VIDEOS = SERVER_CBM + "AndroidFileUpload/arquivo-recebe-videos.php";
    //LOGIN
    public static final String PAGINA_CONEXAO = SERVER_CBM + "arquivo-verificador-ldap.php";
    public static final String PAGINA_VIATURAS_MATRICULA = SERVER_CBM + "arquivo-seleciona-viaturas-matricula-novo.php";

    //MISC
    public static final String PAGINA_LOG = SERVER_CBM + "arquivo-registra-log.php";
    public static final String PAGINA_CADASTRO_GU = SERVER_CBM + "arquivo-cadastro-gu.php";
    //Pagina da Intranet
    public static final String PAGINA_INTRANET_E193 = "http://portal.example/intranet/e193/";

    //BROADCASTS
    public static final String COMPLETED_UPLOAD_ACTION = "sc.gov.cbm.firecast.COMPLETED_UPLOAD";

    /**
     * Broadcast action strings must match exactly between the component that sends an Intent and
     * the receiver that filters for it, so change each one everywhere it is used.
     */
    public static final String UPLOAD_PROGRESS_ACTION = "sc.gov.cbm.firecast.UPLOAD_PROGRESS";

    public static final String MONITORAMENTO_PARADO_ACTION = "sc.gov.cbm.firecast.MONITORAMENTO_PARADO";

    public static final String CANCEL_UPLOAD_ACTION = "sc.gov.cbm.firecast.CANCEL_UPLOAD";

    /**
     * Key of the stored token inside the AUTH preferences file; it is private, so getAccessToken
     * is the only reader in this class.
     */
    private static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";

    /**
     * Name of the SharedPreferences file that getAccessToken reads the token from.
     */
    public static final String AUTH = "AUTH";

    public static final String PREF_FILE_NAMES = "PREF_FILE_NAMES";

    /**
     * Key in the DATA preferences file for the total size, written by setDirectorySize.
     */
    public static final String DIRECTORY_SIZE = "DIRECTORY_SIZE";

    /**
     * Key in the DATA preferences file for the uploaded amount, written by
     * setDirectoryUploadedSize and read by getDirectoryUploadedSize.
     */
    public static final String DIRECTORY_UPLOADED_SIZE = "DIRECTORY_UPLOADED_SIZE";

    /**
     * Name of the preferences file that holds both directory size keys.
     */
    public static final String DATA = "DATA";

    private static String DMSOcorrencia;

    /**
     * Starts as an empty string rather than null, so getUserPwd returns "" before any login sets
     * it.
     */
    private static String userPwd = "";

    /**
     * Cached raw token without the "Bearer " prefix; null means nothing has been loaded, so
     * getAccessToken reads preferences again on each call until a token is found.
     */
    private static String accessToken;

    /**
     * Filled once, when the class loads, by ListasCadastroGu.buildListaIntervalos;
     * setListaDeIntervalos replaces the whole reference.
     */
    static public ArrayList<String> listaDeIntervalos = ListasCadastroGu.buildListaIntervalos();

    private static String nomeServidorRadioSelecionado;

    private static String servidorRadioSelecionado;

    /**
     * Starts as a fresh empty record, so getOcorrenciaFechamento does not return null unless a
     * caller stores null; infosNovaOcorrencia, by contrast, starts null.
     */
    private static Ocorrencias_193 ocorrenciaFechamento = new Ocorrencias_193();
    private static Ocorrencias_193 infosNovaOcorrencia;

    static private ClasseVitima vitimaUm;

    private static String matricula = "";

    private static String Id_Ocorrencia = "";
    private static String appVersion;

    private static String UrlSocial = "";

    /**
     * Committed coordinates, kept as strings with a default of "0"; they change only through
     * setLatitude and setLongitude, which copy from the staged Double values below.
     */
    private static String Latitude = "0";

    private static String Longitude = "0";


    /**
     * Staged coordinates: store one with setLatAlteracao or setLngAlteracao, then call setLatitude
     * or setLongitude to commit it. For example, setLatAlteracao(-27.5) followed by setLatitude()
     * makes getLatitude return "-27.5".
     */
    private static Double LatAlteracao = 0.0;

    private static Double LngAlteracao = 0.0;

    private static int verificadorLogin;
    private static int verificadorLog;


    private static String VtrSelecionada = "";
    private static String userName;
    private static String ServidorSelecionado;
    /**
     * Starts at 99 until setPosicaoServidorSelecionado stores a position.
     */
    private static int PosicaoServidorSelecionado = 99;


    private static ArrayList<JSONArray> listaHospitais;


    /**
     * These lists start empty, so their getters never return null before a setter runs. A setter
     * swaps the reference, so a list fetched earlier keeps its old contents.
     */
    static public ArrayList<ListasCadastroGu> listaDeEscalas = new ArrayList<ListasCadastroGu>();
    static public ArrayList<ListasCadastroGu> listaDeFuncoes = new ArrayList<ListasCadastroGu>();
    static public ArrayList<ListasCadastroGu> listaDeObms = new ArrayList<ListasCadastroGu>();
    static public ArrayList<ListasCadastroGu> listaDeCidades = new ArrayList<ListasCadastroGu>();
    static public ArrayList<ListasCadastroGu> listaDeViaturas = new ArrayList<ListasCadastroGu>();

    //Informações Recebidas
    static String lngPreviaOcorrencia;
    static String latPreviaOcorrencia;
    static String viaturaOcorrencia;

    public static Double latitudeJ9 = 0.0;
    public static Double longitudeJ9 = 0.0;
    private static ArrayList<JSONObject> JSONHospitais;

    public static JSONArray arrayDestinos;

    private static Ocorrencias_193 infosOcorrencia;
    /**
     * Null means not yet loaded from preferences; getDirectoryUploadedSize fills it on first call.
     */
    private static Long directoryUploadedSize = null;

    /**
     * Returns the shared list itself, not a copy; adding to or clearing it affects every screen
     * that reads it.
     */
    public static final ArrayList<ListasCadastroGu> getListaDeEscalas() {
        return listaDeEscalas;
    }

    public static ArrayList<ListasCadastroGu> getListaDeFuncoes() {
        return listaDeFuncoes;
    }

    public static ArrayList<ListasCadastroGu> getListaDeObms() {
        return listaDeObms;
    }

    public static ArrayList<ListasCadastroGu> getListaDeCidades() {
        return listaDeCidades;
    }

    public static ArrayList<ListasCadastroGu> getListaDeViaturas() {
        return listaDeViaturas;
    }

    public static ArrayList<String> getListaDeIntervalos() {
        return listaDeIntervalos;
    }

    public static ClasseVitima getVitimaUm() {
        return vitimaUm;
    }

    public static String getMatricula() {
        return matricula;
    }

    public static Ocorrencias_193 getOcorrenciaFechamento() {
        return ocorrenciaFechamento;
    }

    public static Ocorrencias_193 getInfosNovaOcorrencia() {
        return infosNovaOcorrencia;
    }

    public static String getNomeServidorRadioSelecionado() {
        return nomeServidorRadioSelecionado;
    }

    public static String getServidorRadioSelecionado() {
        return servidorRadioSelecionado;
    }

    public static String getUserPwd() {
        return userPwd;
    }

    public static String getId_Ocorrencia() {
        return Id_Ocorrencia;
    }

    public static Ocorrencias_193 getInfosOcorrencia() {
        return infosOcorrencia;
    }

    public static String getUrlSocial() {
        return UrlSocial;
    }

    public static String getLatitude() {
        return Latitude;
    }

    public static String getLongitude() {
        return Longitude;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getServidorSelecionado() {
        return ServidorSelecionado;
    }

    public static String getVtrSelecionada() {
        return VtrSelecionada;
    }

    public static String getviaturaOcorrencia() {
        return viaturaOcorrencia;
    }

    public static String getappVersion() {
        return appVersion;
    }

    public static String getDMSOcorrencia() {
        return DMSOcorrencia;
    }

    public static ArrayList<JSONArray> getListaHospitais() {
        return listaHospitais;
    }

    /**
     * On the first call it reads DIRECTORY_UPLOADED_SIZE from the DATA file, defaulting to 0 when
     * the key is absent. Later calls return the cached value, which setDirectoryUploadedSize keeps
     * in step. The method is not synchronized, unlike getAccessToken.
     */
    public static Long getDirectoryUploadedSize(Context context) {
        if (directoryUploadedSize == null) {
            directoryUploadedSize = context.getSharedPreferences(DATA, Context.MODE_PRIVATE).getLong(DIRECTORY_UPLOADED_SIZE, 0);
        }

        return directoryUploadedSize;
    }

    public static Double getLngAlteracao() {
        return LngAlteracao;
    }

    public static Double getLatAlteracao() {
        return LatAlteracao;
    }

    public static int getPosicaoServidorSelecionado() {
        return PosicaoServidorSelecionado;
    }


    public static int getverificadorLogin() {
        return verificadorLogin;
    }

    public static int getverificadorLog()
    {
        return verificadorLog;
    }

    /**
     * Synchronized so concurrent first calls do not race on the cached field. It returns the value
     * ready for an Authorization header, for example "Bearer abc" for a stored token "abc", or
     * null when no token is stored. Once a token is cached, later changes to the stored preference
     * are not seen here.
     */
    public static synchronized String getAccessToken(Context context) {
        String bearer = null;

        if (Globals.accessToken == null) {
            Globals.accessToken = context.getSharedPreferences(AUTH, Context.MODE_PRIVATE).getString(PREF_ACCESS_TOKEN, null);
        }

        if (Globals.accessToken != null) {
            bearer = "Bearer " + Globals.accessToken;
        }

        return bearer;
    }

    public static Double getLongitudeJ9() {
        return longitudeJ9;
    }

    public static Double getLatitudeJ9() {
        return latitudeJ9;
    }

    public static void setUserPwd(String userPwd) {
        Globals.userPwd = userPwd;
    }

    public static void setListaHospitais(ArrayList<JSONArray> listaHospitais) {
        Globals.listaHospitais = listaHospitais;
    }

    public static void setUrlSocial(String urlSocial) {
        UrlSocial = urlSocial;
    }

    public static void setLngAlteracao(Double lngAlteracao) {
        LngAlteracao = lngAlteracao;
    }

    public static void setLatAlteracao(Double latAlteracao) {
        LatAlteracao = latAlteracao;
    }

    /**
     * Converts the staged value with Double.toString; if setLatAlteracao was given null, this
     * throws NullPointerException.
     */
    public static void setLatitude() {
        Globals.Latitude = getLatAlteracao().toString();
    }

    public static void setLongitude() {
        Globals.Longitude = getLngAlteracao().toString();
    }

    /**
     * Writes the total size with apply(), which updates the in-memory preferences at once and
     * writes to disk in the background. It then resets the uploaded size to 0 in both preferences
     * and the cache. For example, setDirectorySize(ctx, 5000L) leaves DIRECTORY_SIZE at 5000 and
     * uploaded at 0, so set the total before reporting progress. A null Long throws when putLong
     * unboxes it.
     */
    public static void setDirectorySize(Context context, Long directorySize) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit();

        editor.putLong(DIRECTORY_SIZE, directorySize);
        editor.apply();

        setDirectoryUploadedSize(context, 0L);
    }

    public static void setUserName(String userName) {
        Globals.userName = userName;
    }

    public static void setServidorSelecionado(String servidorSelecionado) {
        Globals.ServidorSelecionado = servidorSelecionado;
    }

    public static void setVtrSelecionada(String vtrSelecionada) {
        VtrSelecionada = vtrSelecionada;
    }

    /**
     * Persists first, then updates the cache, so getDirectoryUploadedSize returns the new value
     * without reading preferences again; a null argument throws when putLong unboxes it.
     */
    public static void setDirectoryUploadedSize(Context context, Long directoryUploadedSize) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit();

        editor.putLong(DIRECTORY_UPLOADED_SIZE, directoryUploadedSize);
        editor.apply();

        Globals.directoryUploadedSize = directoryUploadedSize;
    }

    public static void setServidorRadioSelecionado(String servidorRadioSelecionado) {
        Globals.servidorRadioSelecionado = servidorRadioSelecionado;
    }

    public static void setNomeServidorRadioSelecionado(String nomeServidorRadioSelecionado) {
        Globals.nomeServidorRadioSelecionado = nomeServidorRadioSelecionado;
    }

    public static void setPosicaoServidorSelecionado(int posicaoServidorSelecionado) {
        PosicaoServidorSelecionado = posicaoServidorSelecionado;
    }


    public static void setLatPreviaOcorrencia(String latPreviaOcorrencia) {
        Globals.latPreviaOcorrencia = latPreviaOcorrencia;
    }


    public static void setLngPreviaOcorrencia(String lngPreviaOcorrencia) {
        Globals.lngPreviaOcorrencia = lngPreviaOcorrencia;
    }

    public static void setAppVersion(String appVersion) {
        Globals.appVersion = appVersion;
    }

    public static void setVerificadorLogin(int verificadorLogin) {
        Globals.verificadorLogin = verificadorLogin;
    }

    public static void setDMSOcorrencia(String DMSOcorrencia) {
        Globals.DMSOcorrencia = DMSOcorrencia;
    }

    public static void setverificadorLog(int verificadorLog) {
        Globals.verificadorLog = verificadorLog;
    }

    public static void setInfosOcorrencia(Ocorrencias_193 infosOcorrencia) { Globals.infosOcorrencia = infosOcorrencia; }

    public static void setListaDeEscalas(ArrayList<ListasCadastroGu> listaDeEscalas) {
        Globals.listaDeEscalas = listaDeEscalas;
    }

    public static void setListaDeFuncoes(ArrayList<ListasCadastroGu> listaDeFuncoes) {
        Globals.listaDeFuncoes = listaDeFuncoes;
    }

    public static void setListaDeObms(ArrayList<ListasCadastroGu> listaDeObms) {
        Globals.listaDeObms = listaDeObms;
    }

    public static void setListaDeCidades(ArrayList<ListasCadastroGu> listaDeCidades) {
        Globals.listaDeCidades = listaDeCidades;
    }

    public static void setListaDeViaturas(ArrayList<ListasCadastroGu> listaDeViaturas) {
        Globals.listaDeViaturas = listaDeViaturas;
    }

    public static void setListaDeIntervalos(ArrayList<String> listaDeIntervalos) {
        Globals.listaDeIntervalos = listaDeIntervalos;
    }

    public static void setVitimaUm(ClasseVitima vitimaUm) {
        Globals.vitimaUm = vitimaUm;
    }

    public static void setMatricula(String matricula) {
        Globals.matricula = matricula;
    }

    public static void setOcorrenciaFechamento(Ocorrencias_193 ocorrenciaFechamento) {
        Globals.ocorrenciaFechamento = ocorrenciaFechamento;
    }

    public static void setInfosNovaOcorrencia(Ocorrencias_193 infosNovaOcorrencia) { Globals.infosNovaOcorrencia = infosNovaOcorrencia; }

    public static void setLongitudeJ9(Double longitudeJ9) {
        Globals.longitudeJ9 = longitudeJ9;
    }

    public static void setLatitudeJ9(Double latitudeJ9) {
        Globals.latitudeJ9 = latitudeJ9;
    }

    /**
     * Replaces the shared reference; the public field can also be assigned directly, and both
     * paths change the same value.
     */
    public static void setArrayDestinos(JSONArray arrayDestinos) {
        Globals.arrayDestinos = arrayDestinos;
    }

    public static JSONArray getArrayDestinos() {
        return arrayDestinos;
    }

    public static void setJSONHospitais(ArrayList<JSONObject> JSONHospitais) {
        Globals.JSONHospitais = JSONHospitais;
    }

    public static ArrayList<JSONObject> getJSONHospitais() {
        return JSONHospitais;
    }

    /**
     * Returns the same constant as PAGINA_CONSULTA_ORDENS, so it follows the firecast.servidor
     * base chosen at class load.
     */
    public static String getPaginaConsultaOrdens() {
        return PAGINA_CONSULTA_ORDENS;
    }

    /**
     * Reads a constant declared further down; it is set when the class loads, before any call.
     */
    public static String getPaginaJotas() {
        return PAGINA_JOTAS;
    }

    /**
     * Like every page constant, this is the base address plus a relative path, so moving servers
     * only needs SERVER_CBM to change.
     */
    public static final String PAGINA_JOTAS =  SERVER_CBM + "arquivo-atualizacao-jotas.php";

    public static final String PAGINA_HOSPITAIS = SERVER_CBM + "arquivo-selecao-hospitais.php";

    public static final String PAGINA_JOTA_ATUAL = SERVER_CBM + "arquivo-confere-status.php";

}
