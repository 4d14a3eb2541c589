/*
 * Opens the course or workshop screen that matches whatever is currently playing on a connected
 * Cast receiver. On creation it shows its own layout, creates a session listener only when Google
 * Play services are available, and then posts a task that reads the metadata of the current Cast
 * queue item. The listener instance also gates remoteCastClient: without it no session is queried,
 * so the lookup finds nothing and the activity stays on its own layout.
 */
package in.mjg.frontendmasters.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.workshops.WorkshopActivity;
import in.mjg.frontendmasters.services.BaseService;

import org.apache.commons.lang3.StringUtils;

public class CastTargetActivity extends AppCompatActivity {
    private CastSessionListener castSessionListener;

    /**
     * Returns null when Play services were unavailable in onCreate or when no Cast session is
     * current, so callers must handle null.
     */
    private RemoteMediaClient remoteCastClient() {
        CastSession castSession = castSessionListener != null ? CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() : null;
        return castSession != null ? castSession.getRemoteMediaClient() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_target);

        if (BaseService.isGooglePlayServicesAvailable(this)) {
            castSessionListener = new CastSessionListener();
        }

        // A zero delay still defers the lookup to a later pass of the main looper, so it runs
        // after onCreate has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteMediaClient remoteMediaClient = remoteCastClient();
                MediaQueueItem mediaQueueItem = remoteMediaClient != null ? remoteMediaClient.getCurrentItem() : null;
                MediaMetadata mediaMetadata = mediaQueueItem != null ? mediaQueueItem.getMedia().getMetadata() : null;

                // getString may give null when the key is absent; isNotBlank below treats null,
                // empty and blank alike, so each counts as missing.
                String courseHash = mediaMetadata != null ? mediaMetadata.getString("courseHash") : "";
                String workshopHash = mediaMetadata != null ? mediaMetadata.getString("workshopHash") : "";

                // A course hash wins over a workshop hash when both are present; with neither, no
                // screen is started.
                if (StringUtils.isNotBlank(courseHash)) {
                    Intent intent = new Intent(CastTargetActivity.this, CourseActivity.class);
                    intent.putExtra("courseHash", courseHash);
                    startActivity(intent);
                } else if (StringUtils.isNotBlank(workshopHash)) {
                    Intent intent = new Intent(CastTargetActivity.this, WorkshopActivity.class);
                    intent.putExtra("workshopHash", workshopHash);
                    startActivity(intent);
                }
            }
        }, 0);
    }

    /**
     * Every callback is empty, so session changes after onCreate have no effect here.
     */
    private class CastSessionListener implements SessionManagerListener {
        public void onSessionEnded(Session session, int error) {

        }

        public void onSessionEnding(Session session) {

        }

        public void onSessionResumeFailed(Session session, int error) {

        }

        public void onSessionResumed(Session session, boolean wasSuspended) {

        }

        public void onSessionResuming(Session session, String sessionId) {

        }

        public void onSessionStartFailed(Session session, int error) {

        }

        public void onSessionStarted(Session session, String sessionId) {

        }

        public void onSessionStarting(Session session) {

        }

        public void onSessionSuspended(Session session, int reason) {

        }
    }
}
