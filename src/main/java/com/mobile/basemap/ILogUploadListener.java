/*
 * Callbacks for a log upload: start, completion with its object, failure.
 */
package com.mobile.basemap;

public interface ILogUploadListener {

    void onPreLogUpload();

    void onLogUploadComplete(IBasemapObject basemapObject);

    void onLogUploadError();

    void onLogUploadError(String message);
}
