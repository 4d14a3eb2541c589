// Stand-in for the Cast SDK's NotificationOptions (Google Play services).
package com.google.android.gms.cast.framework.media;

/**
 * Keeps only the target activity, unlike the Cast SDK's many notification settings.
 */
public class NotificationOptions {
    private String targetActivityClassName;

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
