package com.mobile.basemap;

import stubs.backend.BackendServer;

/** Starts the backend stand-in once for the test JVM and points the app's base URL setting at it. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() {
        retrofitAsOnAndroid();
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("basemap.api.url", server.getBaseUrl());
            // Unit tests run against the debug build, as Gradle's testDebugUnitTest does (BuildConfig.BUILD_TYPE).
            System.setProperty("basemap.buildType", "debug");
        }
        return server;
    }

    /**
     * Retrofit picks its platform once per class loader, by the VM name: on Android ("Dalvik") it
     * answers enqueued calls on the main thread, on a JVM on its own threads. The app is written for
     * the former, so Retrofit's platform is settled here, in the calling sandbox, as on Android; the
     * name is put back at once. Runs before the test class's first call goes out.
     */
    private static void retrofitAsOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
