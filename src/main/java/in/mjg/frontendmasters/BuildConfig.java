package in.mjg.frontendmasters;

public final class BuildConfig {
    public static final boolean allowWorkshopMiniPlayer = true;
    /** Seconds of video watched over the last 14 days before the passive review request shows. */
    public static final Integer reviewSolicitationVideoActivityThreshold = 600;
}
