/*
 * Package-private contract for an item exposing a title and message text.
 */
package com.mobile.basemap.firebase;

interface IBaseMapNotification {
    String title();
    String getMessage();
}
