// Stand-in for the Cast SDK's CastContext and the receiver device it publishes as a media route.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouter;

/**
 * One per process (per Application: each Robolectric test has its own). Reads the OptionsProvider
 * named in the manifest meta-data and publishes one receiver device to the MediaRouter.
 */
public class CastContext {
    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;

    private CastContext(Context context) {
        this.context = context;
        try {
            String providerName = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(OPTIONS_PROVIDER_KEY);
            castOptions = ((OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance()).getCastOptions(context);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
        sessionManager = new SessionManager(context, castOptions);
        MediaRouter.getInstance(context).addProvider(
                new ReceiverRouteProvider(context, castOptions.getReceiverApplicationId(), sessionManager));
    }

    public static CastContext getSharedInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CastContext(context.getApplicationContext());
        }
        return instance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
