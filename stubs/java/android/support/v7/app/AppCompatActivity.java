package android.support.v7.app;

import android.app.Activity;

/**
 * Substituto (stub) da AppCompatActivity da biblioteca de suporte, que nenhum repositório serve.
 * As telas só chamam membros de Activity, então a classe nada acrescenta.
 */
public class AppCompatActivity extends Activity {
}
