/*
 * Starts or stops sharing the device location, either with one friend or through the global
 * sharing call, and returns whatever the API call answers. The constructor or newInstance fixes
 * every input. execute picks the call from the starting flag, the friend list size and
 * globalSwitch, and the id passed in serves as the task id.
 */
package com.mobile.basemap.tasks;

import android.content.Intent;
import android.location.Location;

import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.libs.tasks.BasemapTask;

import java.io.IOException;
import java.util.List;

public class LocationShareTask implements BasemapTask {

    public static final String ACTION_START_LOCATION_SHARE = "action_start_location_share";
    private boolean starting;
    private final BasemapAPI basemapAPI;
    private List<String> friendIds;
    private Location lastKnownLocation;
    private String id;
    private boolean globalSwitch;

    public LocationShareTask(BasemapAPI basemapAPI, List<String> friendIds, boolean starting, Location lastKnownLocation, String id, boolean globalSwitch) {
        this.basemapAPI = basemapAPI;
        this.friendIds = friendIds;
        this.starting = starting;
        this.lastKnownLocation = lastKnownLocation;
        this.id = id;
        this.globalSwitch = globalSwitch;
    }

    @Override
    public Object execute(Intent intent) {
        // Without friends there is nothing to do unless the global switch is on: a null or empty
        // list with globalSwitch false returns null before any call.
        if ((friendIds == null || friendIds.isEmpty()) && !globalSwitch)
            return null;

        if (starting) {
            try {
                // A missing last known location still sends the start call, with 0, 0 as
                // coordinates.
                double lat = 0, lng = 0;
                if (lastKnownLocation != null) {
                    lat = lastKnownLocation.getLatitude();
                    lng = lastKnownLocation.getLongitude();
                }

                // Past the guard above, this branch only runs with exactly one friend, so get(0)
                // has an element. Two or more friends, or the global switch, take the sharing call
                // with no friend id.
                if (!globalSwitch && friendIds.size() <= 1)
                    return basemapAPI.startLocationShare(friendIds.get(0), lat, lng);
                else
                    return basemapAPI.startLocationSharing(lat, lng);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (BasemapError basemapError) {
                basemapError.printStackTrace();
            }
        } else {
            try {
                if (!globalSwitch && friendIds.size() <= 1)
                    return basemapAPI.stopLocationShare(friendIds.get(0));
                else
                    return basemapAPI.stopLocationSharing();
            } catch (IOException e) {
                e.printStackTrace();

            } catch (BasemapError basemapError) {
                basemapError.printStackTrace();
            }
        }
        // Reached only when a start or stop call threw; the exception has already been printed.
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    public static BasemapTask newInstance(BasemapAPI basemapAPI, List<String> friendIds, boolean starting, Location lastKnownLocation, String id, boolean globalSwitch) {
        return new LocationShareTask(basemapAPI, friendIds, starting, lastKnownLocation, id, globalSwitch);
    }

    @Override
    public String getAction() {
        return ACTION_START_LOCATION_SHARE;
    }
}
