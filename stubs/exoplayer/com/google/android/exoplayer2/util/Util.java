// Stand-in for ExoPlayer 2.10/2.11's Util (no library source copied).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Formatter;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // The suffix here is a fixed major and minor number, while the library appends its full
        // version string.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11";
    }

    /** mm:ss, or h:mm:ss from one hour on; an unset time reads as zero. */
    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        long seconds = ((timeMs == C.TIME_UNSET ? 0 : timeMs) + 500) / 1000;
        builder.setLength(0);
        return seconds >= 3600
                ? formatter.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60).toString()
                : formatter.format("%02d:%02d", seconds / 60, seconds % 60).toString();
    }
}
