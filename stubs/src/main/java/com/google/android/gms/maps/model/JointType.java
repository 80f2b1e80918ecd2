// Stand-in for the Google Maps SDK's JointType (play-services-maps is not usable here): the joint
// kinds between stroke segments.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int DEFAULT = 0;
    public static final int BEVEL = 1;
    public static final int ROUND = 2;

    private JointType() {
    }
}
