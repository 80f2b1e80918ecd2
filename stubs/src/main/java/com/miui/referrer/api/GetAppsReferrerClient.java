// Stand-in for Xiaomi's GetApps install-referrer library (not served by any registry), which the
// served AppsFlyer SDK loads when present. The GetApps store service does not exist on this
// machine: a connection answers FEATURE_NOT_SUPPORTED, as the library does on a device without it.
package com.miui.referrer.api;

import android.content.Context;

public abstract class GetAppsReferrerClient {
    public static final int FEATURE_NOT_SUPPORTED = 2;
    public static final Companion Companion = new Companion();

    public abstract boolean isReady();

    public abstract void startConnection(GetAppsReferrerStateListener listener);

    public abstract void endConnection();

    public abstract GetAppsReferrerDetails getInstallReferrer();

    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder(context);
        }
    }

    public static final class Builder {
        Builder(Context context) {
        }

        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient() {
                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void startConnection(GetAppsReferrerStateListener listener) {
                    listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
                }

                @Override
                public void endConnection() {
                }

                @Override
                public GetAppsReferrerDetails getInstallReferrer() {
                    throw new IllegalStateException("not connected");
                }
            };
        }
    }
}
