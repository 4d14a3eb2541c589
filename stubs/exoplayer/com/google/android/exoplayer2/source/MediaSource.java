// Stand-in for ExoPlayer 2.10/2.11's MediaSource (no library source copied).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public interface MediaSource {

    /** Called off the main thread when the player prepares this source, and again while it is live. */
    long readDurationMs() throws IOException;

    /** The sum of the #EXTINF durations of the HLS playlist at uri; C.TIME_UNSET while it is live (no #EXT-X-ENDLIST). */
    static long readPlaylistMs(DataSource.Factory factory, Uri uri) throws IOException {
        double seconds = 0;
        boolean found = false;
        boolean ended = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(factory.createDataSource().open(uri), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",", 2)[0].trim());
                    found = true;
                }
                ended |= line.startsWith("#EXT-X-ENDLIST");
            }
        } catch (NumberFormatException e) {
            throw new IOException("Malformed #EXTINF in " + uri, e);
        }
        if (!found) {
            throw new IOException("Not an HLS media playlist: " + uri);
        }
        return ended ? Math.round(seconds * 1000) : C.TIME_UNSET;
    }
}
