package com.britevia.amp;

/**
 * Answers of AmpSecurity's openApp/renewApp flow. AMP implements it and decides from each answer
 * whether the app may run, needs a login, may retry or is blocked.
 */
interface AmpSecurityDelegate {
    void securityLoginForOpen(int openAppCode);
    void securityLoginForRenew(int openAppCode);
    void securityRunOffline();
    void securitySuccess();
    void securitySuccess(String title, SubscriptionAppResponse response);
    void securityErrorRerun(String title, SubscriptionAppResponse response);
    void securityErrorFatal(String title, SubscriptionAppResponse response);
    void securityAppRequested(String title, SubscriptionAppResponse response);
    void securityUnverifiedEmail(String title, SubscriptionAppResponse response);
}
