package com.mobile.basemap;

import stubs.backend.BackendServer;

/** Starts the backend stand-in once for the test JVM and points the app's base URL setting at it. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("basemap.api.url", server.getBaseUrl());
            // Unit tests run against the debug build, as Gradle's testDebugUnitTest does (BuildConfig.BUILD_TYPE).
            System.setProperty("basemap.buildType", "debug");
        }
        return server;
    }
}
