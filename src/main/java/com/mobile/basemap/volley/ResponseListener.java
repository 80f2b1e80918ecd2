/*
 * Callback interfaces for JSON requests: a success path that receives a JSONParsedObject, and an
 * error path with a message inherited from ParentListener.
 */
package com.mobile.basemap.volley;

public class ResponseListener {

    public interface JSONParsedListener extends ParentListener {
        void onResponse(JSONParsedObject jsonParsedObject);
    }

    public interface ParentListener {
        void onErrorResponse(String message);
    }

}
