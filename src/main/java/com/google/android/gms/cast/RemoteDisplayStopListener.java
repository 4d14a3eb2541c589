/*
 * Handles the end of a remote-display stop task by passing a status message to the service. On
 * failure it also reports a session error to the callbacks held in service.zzby, if one is
 * present.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$5400(this.service, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.access$5400(this.service, "Unable to stop the remote display, result unsuccessful");
            if (this.service.zzby.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.service.zzby.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        }
        // Runs after either outcome, handing null to the service.
        CastRemoteDisplayLocalService.access$5700(this.service, null);
    }
}
