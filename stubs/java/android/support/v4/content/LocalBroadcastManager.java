package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Substituto (stub) do LocalBroadcastManager da biblioteca de suporte: registro dentro do processo
 * que entrega cada intent, na thread principal, a cada receptor cujo filtro a aceita.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instancia;

    private final Context context;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receptores = new ArrayList<>();
    private final List<IntentFilter> filtros = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** Um registro por aplicação, como um por processo no aparelho. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // A different application context replaces the instance and drops its receivers. The
        // support class keeps its first instance for the whole process.
        if (instancia == null || instancia.context != context.getApplicationContext()) {
            instancia = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instancia;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receptores.add(receiver);
        filtros.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receptores.size() - 1; i >= 0; i--) {
            if (receptores.get(i) == receiver) {
                receptores.remove(i);
                filtros.remove(i);
            }
        }
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean entregue = false;
        for (int i = 0; i < receptores.size(); i++) {
            if (filtros.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                final BroadcastReceiver receptor = receptores.get(i);
                principal.post(new Runnable() {
                    @Override
                    public void run() {
                        receptor.onReceive(context, intent);
                    }
                });
                entregue = true;
            }
        }
        return entregue;
    }
}
