package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Grava o vídeo da câmera na pasta de vídeos do app enquanto o serviço roda; ao parar, solta a
 * câmera e o gravador. O UploadService envia o que estiver nessa pasta.
 */
public class BackgroundVideoRecorder extends Service {

    Camera camera;
    MediaRecorder gravador;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                    new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4");

            camera = Camera.open();
            // Sem tela: a prévia da câmera vai para uma textura que ninguém mostra.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.unlock();

            gravador = new MediaRecorder();
            gravador.setCamera(camera);
            gravador.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            gravador.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            gravador.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            gravador.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            gravador.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            gravador.setOutputFile(video.getPath());
            gravador.prepare();
            gravador.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            gravador.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gravador != null) {
            gravador.release();
        }
        if (camera != null) {
            camera.release();
        }
        super.onDestroy();
    }
}
