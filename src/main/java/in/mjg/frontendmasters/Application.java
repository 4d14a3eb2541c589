package in.mjg.frontendmasters;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.beldafen.services.Messenger;

import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Cache;
import in.mjg.frontendmasters.services.Device;
import in.mjg.frontendmasters.services.Downloader;
import in.mjg.frontendmasters.services.Event;
import in.mjg.frontendmasters.services.Notifier;
import in.mjg.frontendmasters.services.Progress;
import in.mjg.frontendmasters.services.Resource;
import in.mjg.frontendmasters.services.Review;
import io.intercom.android.sdk.Intercom;

/**
 * Initialises the process-wide services, Messenger first because every other one registers with
 * it, and listens for connectivity changes.
 */
public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));

        Messenger.getInstance().init(this);
        Device.getInstance().init(this);
        Cache.getInstance().init(this);
        Api.getInstance().init(this);
        Event.getInstance().init(this);
        Resource.getInstance().init(this);
        Progress.getInstance().init(this);
        Review.getInstance().init(this);
        Notifier.getInstance().init(this);
        Downloader.getInstance().init(this);

        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Posted by the Downloader when a lesson finishes downloading. */
    public void showDownloadAlert(String title, String content) {
        Notifier.getInstance().show(title, content);
    }

    /** Each screen that opens drops the alert: the user is back in the app. */
    public void hideDownloadAlert() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
    }
}
