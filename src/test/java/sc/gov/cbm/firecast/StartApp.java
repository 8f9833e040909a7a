package sc.gov.cbm.firecast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import e193.ServidorE193;

/**
 * Início do app no seu hospedeiro (Robolectric): sobe o servidor E193 substituto numa porta livre
 * do loopback, aponta o app para ele (firecast.servidor), abre a atividade do lançador pelo intent
 * MAIN/LAUNCHER do manifesto e desenha a tela em target/inicio.png. Rodar com
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void inicia() throws Exception {
        System.setProperty("firecast.servidor", ServidorE193.inicia().endereco());
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo atividade = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lancador, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(atividade.activityInfo.name);
        Activity tela = Robolectric.buildActivity(classe, lancador).setup().get();

        View raiz = tela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        File arquivo = new File("target/inicio.png").getAbsoluteFile();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela inicial: " + arquivo);
    }
}
