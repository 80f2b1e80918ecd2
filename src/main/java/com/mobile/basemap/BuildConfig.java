package com.mobile.basemap;

/**
 * What the Gradle build would generate: the fields the code reads. FLAVOR names the product flavour
 * ("production", "staging", "igaap", "igaap_staging"), API_URL the backend the app talks to; both
 * are settings of the run (system properties basemap.flavor and basemap.api.url), as is BUILD_TYPE
 * ("release", or "debug" for the debug build; basemap.buildType).
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mobile.basemap";
    public static final String FLAVOR = System.getProperty("basemap.flavor", "production");
    public static final String BUILD_TYPE = System.getProperty("basemap.buildType", "release");
    public static final String API_URL = System.getProperty("basemap.api.url", "https://api.mapvendor.example/");

    private BuildConfig() {
    }
}
