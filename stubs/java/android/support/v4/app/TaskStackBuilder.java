package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Substituto (stub) do TaskStackBuilder da biblioteca de suporte: repassa ao
 * android.app.TaskStackBuilder da plataforma.
 */
public class TaskStackBuilder {

    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(Context context) {
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(Class<? extends Activity> origem) {
        builder.addParentStack(origem);
        return this;
    }

    /**
     * Unlike the support class, this stub has no startActivities or getPendingIntent.
     */
    public TaskStackBuilder addNextIntent(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }
}
