/*
 * Converts between density-independent pixels and pixels, and reports screen size. All of it reads
 * the display metrics of the application singleton, so it only works once that instance exists.
 */
package in.mjg.frontendmasters.misc;

import android.util.TypedValue;

import in.mjg.frontendmasters.Application;

public class DisplayUtils {
    public static float convertDpsToPixels(float dps) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dps, Application.getInstance().getResources().getDisplayMetrics());
    }

    public static float convertPixelsToDps(float pixels) {
        // densityDpi over 160 gives the scale factor; at 480 dpi the factor is 3, so 300 pixels
        // become 100 dp.
        return pixels / (Application.getInstance().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static int getDisplayWidth() {
        return Application.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Application.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
