// Stand-in for the Cast SDK's CastButtonFactory (Google Play services).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

public final class CastButtonFactory {

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(castSelector(context));
    }

    /**
     * The SDK returns the MenuItem and throws IllegalArgumentException for a missing item or
     * provider; this stub returns nothing.
     */
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MediaRouteActionProvider provider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(menuResourceId));
        provider.setRouteSelector(castSelector(context));
    }

    private static MediaRouteSelector castSelector(Context context) {
        String applicationId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId))
                .build();
    }
}
