// Stand-in for ExoPlayer 2.10/2.11's DefaultTrackSelector (no library source copied).
package com.google.android.exoplayer2.trackselection;

import android.util.SparseBooleanArray;

public class DefaultTrackSelector extends TrackSelector {

    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        // Only records the flag, whereas ExoPlayer's selector also reselects tracks.
        rendererDisabledFlags.put(rendererIndex, disabled);
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabledFlags.get(rendererIndex);
    }
}
