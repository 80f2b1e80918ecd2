/*
 * Downloads one URL to the file path/fileName, copying the response body in 4 KB chunks. The
 * connection comes from HttpFactory and carries the token from BasemapLibs. Only an HTTP 200
 * response writes a file, and a failed copy deletes what was written. Errors are printed rather
 * than thrown, and the stream and connection are closed in the finally block whenever they were
 * opened.
 */
package com.mobile.basemap.libs.utils;

import com.mobile.basemap.libs.BasemapLibs;
import com.mobile.basemap.libs.HttpFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils
{
    public static Object downLoadImage(String path, String address, final String fileName) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        try
        {
            URL url = new URL(address);
            connection = HttpFactory.getConnection(url, BasemapLibs.Companion.getToken());

            int responseCode = connection.getResponseCode();

            // Any other status, including redirects, returns at once without creating the file.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();

                File file = new File(path, fileName);

                // Closed in finally so the file handle is released even if a read fails partway;
                // a partial file is then deleted.
                OutputStream output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[4 * 1024];
                    int bytesRead;
                    // read returns -1 only at end of stream, and each chunk writes just the
                    // bytesRead bytes that were filled.
                    while ((bytesRead = stream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }

                    output.flush();
                } catch (Exception e) {
                    try {
                        output.close();
                    } finally {
                        file.delete();
                    }
                    // The rethrown exception lands in the outer catch, which only prints it, so
                    // the caller never sees it.
                    throw e;
                } finally {
                    output.close();
                }
            } else {
                connection.disconnect();
                return null;
            }
        } catch (Exception e1)
        {
            e1.printStackTrace();
        } finally {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return null;
    }
}
