/*
 * Turns each connectivity broadcast into a Messenger event, and offers a polled check that sorts
 * the active network into three cases: none, Wi-Fi, or any other connected type.
 */
package in.mjg.frontendmasters.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldafen.services.Messenger;

/**
 * Triggers services::network::connectivity::changed on every connectivity broadcast; listeners
 * read the new state from getConnectivityStatus.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both fall through to
        // TYPE_NOT_CONNECTED.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        // Every connected type other than Wi-Fi is reported as TYPE_MOBILE, Ethernet included.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored, so the event carries no data and listeners must query the state
        // themselves.
        Messenger.getInstance().trigger("services::network::connectivity::changed");
    }
}
