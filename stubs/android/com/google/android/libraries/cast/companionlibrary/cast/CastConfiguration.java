// Stand-in for the Cast Companion Library's CastConfiguration: options accepted, none of their features exist.
package com.google.android.libraries.cast.companionlibrary.cast;

public final class CastConfiguration {

    private CastConfiguration() {
    }

    public static final class Builder {

        public Builder(String applicationId) {
        }

        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder enableCaptionManagement() {
            return this;
        }

        public Builder enableDebug() {
            return this;
        }

        public Builder enableNotification() {
            return this;
        }

        public Builder addNotificationAction(int action, boolean showInCompactView) {
            return this;
        }

        public Builder setTargetActivity(Class<?> targetActivity) {
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration();
        }
    }
}
