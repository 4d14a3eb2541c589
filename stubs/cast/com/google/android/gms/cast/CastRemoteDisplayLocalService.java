// Stand-in for the Cast SDK's CastRemoteDisplayLocalService: the members RemoteDisplayStopListener uses.
package com.google.android.gms.cast;

import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Unlike the SDK's abstract Service subclass, this stub extends nothing and is concrete.
 */
public class CastRemoteDisplayLocalService {
    private static final String TAG = "CastRemoteDisplay";

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    final AtomicReference<Callbacks> zzby = new AtomicReference<>();
    private Display display;

    static void access$5400(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    static void access$5700(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }
}
