package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Substituto (stub) do NotificationCompat da biblioteca de suporte: o Builder repassa ao
 * Notification.Builder da plataforma.
 */
public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence titulo) {
            builder.setContentTitle(titulo);
            return this;
        }

        public Builder setContentText(CharSequence texto) {
            builder.setContentText(texto);
            return this;
        }

        public Builder setSmallIcon(int icone) {
            builder.setSmallIcon(icone);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
