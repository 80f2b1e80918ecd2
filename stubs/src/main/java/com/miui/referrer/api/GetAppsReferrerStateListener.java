// Stand-in for Xiaomi's GetApps install-referrer library (not served by any registry), which the
// served AppsFlyer SDK loads when present: the listener it implements.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
