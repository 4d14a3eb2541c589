/*
 * Shows a single status-bar notification that opens the app's splash screen when tapped. init must
 * be called first: it stores the context, gets the NotificationManager and, on Android O and
 * later, registers the one channel that every notification uses.
 */
package in.mjg.frontendmasters.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.screens.SplashActivity;

public class Notifier {

    private static final String TAG = "Notifier";

    private static Notifier instance = null;

    private Context context;
    private NotificationManager manager;

    private static final String NOTIFICATION_CHANNEL_ID = "in.mjg.frontendmasters.store.Notifier";


    private Notifier() {

    }

    public static synchronized Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;

        // The manager is fetched only on the first init; later calls reuse it but still replace
        // the context.
        if (manager == null){
            this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Channels exist only from API 26; on older versions the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "All Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("All Notifications");
            manager.createNotificationChannel(notificationChannel);
        }
    }

    public void show(String title, String content) {
        // The MAIN/LAUNCHER action and category make the tap start the app the same way the
        // launcher icon does.
        Intent intent = new Intent(this.context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentIntent(pendingIntent);

        // The notification id is always 0, so each show replaces the previous notification instead
        // of adding another.
        this.manager.notify(0, builder.build());
    }
}
