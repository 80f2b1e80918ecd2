package com.mobile.basemap.backgroundprocess;

/**
 * Location update constants
 */
final class LocationUtils {

    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 25;

    // Update frequency in milliseconds
    static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            LocationUtils.MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in seconds
    private static final int FAST_CEILING_IN_SECONDS = 10;

    // A fast frequency ceiling in milliseconds
    static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            LocationUtils.MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    // Five seconds in milliseconds
    public static final int FIVE_SECONDS = 5000;

    /**
     * This is a compile-time constant, so the intervals above see 1000 despite being declared
     * first. That gives 25000 ms and 10000 ms.
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;

    static final long SMALLEST_DISPLACEMENT = 2;


    // Prevents instantiation
    private LocationUtils() {
        // Throws even when called through reflection.
        throw new AssertionError();
    }
}
