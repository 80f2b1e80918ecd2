/*
 * Callback for a snapshot task: a string pair on success, or an error.
 */
package com.mobile.basemap.libs.maps;

import kotlin.Pair;

public interface SnapShotListener {
    void onSnapShotComplete(Pair<String, String> snapShotPair);

    void onSnapShotError();
}
