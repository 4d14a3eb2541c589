/*
 * Supplies the Cast framework's options when a cast context is created. A notification options
 * object and a media options object are built first and nested into the final CastOptions, and
 * both the notification tap target and the expanded controller point at CastTargetActivity. The
 * receiver application ID comes from the constant below.
 */
package in.mjg.frontendmasters.misc;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import in.mjg.frontendmasters.screens.CastTargetActivity;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    /**
     * This exact string is what setReceiverApplicationId receives, so whatever it holds must match
     * the receiver registered for casting.
     */
    public static final String CAST_RECEIVER_APP_ID = "CAST_RECEIVER_APP_ID";

    @Override
    public CastOptions getCastOptions(Context appContext) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(CastTargetActivity.class.getName())
                .build();

        // Notification options must be built before the media options that embed them, and those
        // before the CastOptions.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(CastTargetActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(CAST_RECEIVER_APP_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    /**
     * Returns null rather than a list; no session providers beyond the Cast one are set up here.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context ctx) {
        return null;
    }
}
