// Part of the Google Play services / Cast SDK stand-in: the receiver device as a MediaRouter route.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * One receiver. Its route carries the cast category of the configured application id. Selecting it
 * starts a session.
 */
final class ReceiverRouteProvider extends MediaRouteProvider {
    static final String DEVICE_NAME = "Living Room TV";

    private final SessionManager sessionManager;

    ReceiverRouteProvider(Context context, String applicationId, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter filter = new IntentFilter();
        filter.addCategory(CastMediaControlIntent.categoryForCast(applicationId));
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("receiver", DEVICE_NAME).addControlFilter(filter).build())
                .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.start();
            }

            @Override
            public void onUnselect() {
                sessionManager.end();
            }
        };
    }
}
