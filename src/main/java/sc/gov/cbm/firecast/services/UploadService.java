package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.HttpResponseCallback;

/**
 * Envia, fora da thread principal, cada arquivo da pasta de vídeos do app para PAGINA_VIDEOS e
 * apaga o que o servidor recebeu. Avisa por broadcast local o progresso, o fim e o cancelamento
 * (serviço parado antes do fim), e se encerra ao terminar.
 */
public class UploadService extends Service {

    private static final String LIMITE = "----firecast-video";

    Thread envio;
    volatile boolean parado;
    volatile boolean concluido;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (envio == null) {
            envio = new Thread(new Runnable() {
                @Override
                public void run() {
                    enviaVideos();
                }
            });
            envio.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        parado = true;
        if (!concluido) {
            avisa(Globals.CANCEL_UPLOAD_ACTION);
        }
        super.onDestroy();
    }

    void enviaVideos() {
        File[] videos = getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        long tamanhoPasta = 0;
        for (File video : videos) {
            tamanhoPasta += video.length();
        }
        Globals.setDirectorySize(this, tamanhoPasta);

        for (final File video : videos) {
            if (parado) {
                return;
            }
            enviaArquivo(video, new HttpResponseCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    long tamanho = video.length();
                    if (video.delete()) {
                        Globals.setDirectoryUploadedSize(UploadService.this, Globals.getDirectoryUploadedSize(UploadService.this) + tamanho);
                    }
                    avisa(Globals.UPLOAD_PROGRESS_ACTION);
                }

                @Override
                public void badConnection() {
                    Log.i("Script", "UPLOAD conexão interrompida: " + video.getName());
                }

                @Override
                public void noConnection() {
                    Log.i("Script", "UPLOAD sem conexão: " + video.getName());
                }

                @Override
                public void unauthorized() {
                    Log.i("Script", "UPLOAD não autorizado: " + video.getName());
                }

                @Override
                public void badRequest() {
                    Log.i("Script", "UPLOAD recusado: " + video.getName());
                }

                @Override
                public void badResponse() {
                    Log.i("Script", "UPLOAD resposta inválida: " + video.getName());
                }

                @Override
                public void failure(int resultCode) {
                    Log.i("Script", "UPLOAD falhou (" + resultCode + "): " + video.getName());
                }
            });
        }
        concluido = true;
        avisa(Globals.COMPLETED_UPLOAD_ACTION);
        stopSelf();
    }

    /**
     * Envia um arquivo como multipart/form-data, no campo "arquivo", e diz o resultado ao callback.
     */
    void enviaArquivo(File video, HttpResponseCallback callback) {
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(Globals.PAGINA_VIDEOS).openConnection();
            conexao.setDoOutput(true);
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + LIMITE);
            String token = Globals.getAccessToken(this);
            if (token != null) {
                conexao.setRequestProperty("Authorization", token);
            }

            OutputStream saida = conexao.getOutputStream();
            saida.write(("--" + LIMITE + "\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\""
                    + video.getName() + "\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes("UTF-8"));
            InputStream entrada = new FileInputStream(video);
            copia(entrada, saida);
            entrada.close();
            saida.write(("\r\n--" + LIMITE + "--\r\n").getBytes("UTF-8"));
            saida.close();

            int codigo = conexao.getResponseCode();
            if (codigo == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream resposta = new ByteArrayOutputStream();
                copia(conexao.getInputStream(), resposta);
                try {
                    callback.success(new JSONObject(resposta.toString("UTF-8")));
                } catch (JSONException e) {
                    callback.badResponse();
                }
            } else if (codigo == HttpURLConnection.HTTP_UNAUTHORIZED) {
                callback.unauthorized();
            } else if (codigo == HttpURLConnection.HTTP_BAD_REQUEST) {
                callback.badRequest();
            } else {
                callback.failure(codigo);
            }
            conexao.disconnect();
        } catch (ConnectException | UnknownHostException e) {
            callback.noConnection();
        } catch (IOException e) {
            callback.badConnection();
        }
    }

    private static void copia(InputStream entrada, OutputStream saida) throws IOException {
        byte[] bloco = new byte[8192];
        int lidos;
        while ((lidos = entrada.read(bloco)) != -1) {
            saida.write(bloco, 0, lidos);
        }
    }

    private void avisa(String acao) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(acao));
    }
}
