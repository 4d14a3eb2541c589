/*
 * A media route button that shows itself only while a Cast route for the receiver app ID in
 * CastOptionsProvider is available. It starts hidden. While it is attached to a window, it
 * registers a MediaRouter callback with discovery for that Cast category, and every route added,
 * changed or removed event rechecks availability through updateMainUi. Detaching removes the
 * callback again. Attach, detach and updateMainUi each return early when Google Play services are
 * unavailable, so on such devices the button never leaves GONE.
 */
package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import in.mjg.frontendmasters.misc.CastOptionsProvider;
import in.mjg.frontendmasters.services.BaseService;

public class CastRouteButton extends MediaRouteButton {
    private static final String CAST_APP_ID = CastOptionsProvider.CAST_RECEIVER_APP_ID;
    /**
     * Built once in init and used by both attach and detach, so the instance removed on detach is
     * the same one that was added.
     */
    private MediaRouter.Callback routerCallback;

    public CastRouteButton(Context context) {
        super(context);
        init();
    }

    public CastRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CastRouteButton(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        // Each constructor runs this, so every instance starts hidden until updateMainUi finds a
        // route.
        setVisibility(GONE);
        routerCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
                super.onRouteAdded(router, routeInfo);
                updateMainUi();
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
                super.onRouteChanged(router, routeInfo);
                updateMainUi();
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo routeInfo) {
                super.onRouteRemoved(router, routeInfo);
                updateMainUi();
            }
        };
    }

    private void updateMainUi() {
        Context context = getContext();
        if (!BaseService.isGooglePlayServicesAvailable(context)) return;
        MediaRouter router = MediaRouter.getInstance(context);
        String castId = CastMediaControlIntent.categoryForCast(CAST_APP_ID);
        // AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE makes the check skip the device's default route,
        // so only a real Cast route shows the button.
        setVisibility(router.isRouteAvailable(new MediaRouteSelector.Builder().addControlCategory(castId).build(), MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) ? VISIBLE : GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!BaseService.isGooglePlayServicesAvailable(getContext())) return;
        String castId = CastMediaControlIntent.categoryForCast(CAST_APP_ID);
        MediaRouteSelector routeSelector = new MediaRouteSelector.Builder().addControlCategory(castId).build();
        // CALLBACK_FLAG_REQUEST_DISCOVERY asks the router to scan for routes while this view is
        // attached; the updateMainUi call that follows sets the state at once instead of waiting
        // for the first event.
        MediaRouter.getInstance(getContext()).addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        updateMainUi();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!BaseService.isGooglePlayServicesAvailable(getContext())) return;
        MediaRouter.getInstance(getContext()).removeCallback(routerCallback);
        updateMainUi();
    }
}
