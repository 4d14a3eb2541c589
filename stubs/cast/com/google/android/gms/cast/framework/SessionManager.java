// Stand-in for the Cast SDK's SessionManager: sessions on the one receiver device.
package com.google.android.gms.cast.framework;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A session starts when the receiver's route is selected and ends when it is unselected or
 * endCurrentSession is called. While media is loaded, a notification opens the target activity.
 */
public class SessionManager {
    /**
     * Runs sessions on the one simulated receiver. Selecting its route starts a session, and
     * unselecting it or calling endCurrentSession ends it, with listeners called in place. The
     * now-playing notification is built here as a plain notification whose tap opens the target
     * activity, unlike the Cast SDK, whose notification service adds media controls.
     */
    private static final String CHANNEL_ID = "cast_media";
    private static final int NOTIFICATION_ID = 0xCA57;

    private final Context context;
    private final CastOptions castOptions;
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession session;

    SessionManager(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    public void endCurrentSession(boolean stopCasting) {
        if (session != null) {
            MediaRouter.getInstance(context).unselect(stopCasting ?
                    MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
        end();
    }

    void start() {
        if (session != null) {
            return;
        }
        session = new CastSession();
        session.getRemoteMediaClient().registerCallback(new NotificationUpdater(session.getRemoteMediaClient()));
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        // Each start gets a fresh random id. This stub never resumes a session, so the resume and
        // suspend callbacks are never called, unlike the Cast SDK.
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    void end() {
        CastSession ending = session;
        if (ending == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(ending);
        }
        ending.getRemoteMediaClient().stop();
        session = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(ending, 0);
        }
    }

    /** Shows the item now playing on the receiver; tapping it opens the target activity. */
    private class NotificationUpdater extends RemoteMediaClient.Callback {
        private final RemoteMediaClient client;
        private MediaQueueItem shownItem;

        NotificationUpdater(RemoteMediaClient client) {
            this.client = client;
        }

        @Override
        public void onMetadataUpdated() {
            MediaQueueItem item = client.getCurrentItem();
            NotificationOptions options = castOptions.getCastMediaOptions() == null ? null :
                    castOptions.getCastMediaOptions().getNotificationOptions();
            if (item == shownItem || options == null || options.getTargetActivityClassName() == null) {
                return;
            }
            shownItem = item;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (item == null) {
                manager.cancel(NOTIFICATION_ID);
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Cast", NotificationManager.IMPORTANCE_LOW));
            }
            MediaMetadata metadata = item.getMedia().getMetadata();
            Intent intent = new Intent().setClassName(context, options.getTargetActivityClassName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE))
                    .setContentText("Casting to " + ReceiverRouteProvider.DEVICE_NAME)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }
    }
}
