/*
 * Read-only view of a push message's type, sender and formatted send date and time.
 */
package com.mobile.basemap.firebase;

public interface IFireBaseMessage {
    int getMessageTypeId();

    int getFromUserId();

    String getDate();

    String getTime();

}
