// Stand-in for the Mapbox Maps SDK's OfflineRegionError (the native Mapbox SDK can't load here): why
// a download step failed (e.g. REASON_CONNECTION) and a message.
package com.mapbox.mapboxsdk.offline;

public final class OfflineRegionError {
    private final String reason;
    private final String message;

    OfflineRegionError(String reason, String message) {
        this.reason = reason;
        this.message = message;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
