/*
 * Opens HTTP GET connections and sends the request before returning, because getResponseCode is
 * called inside each method. A status other than 200 is only logged, so callers receive the
 * connection either way and must check the code themselves.
 */
package com.mobile.basemap.libs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.basemap.utils.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFactory {
  private static final String APP_VERSION = "Version";
  private static final String PLATFORM = "Platform";

  public static HttpURLConnection getConnection(
    @NonNull URL url,
    @Nullable String authCode
  ) throws IOException {
    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
    // The header is only set when a code is given, so a null authCode sends no Authorization
    // header.
    if (authCode != null) {
      urlConnection.setRequestProperty("Authorization", authCode);
    }
    urlConnection.addRequestProperty(APP_VERSION, String.valueOf(1));
    urlConnection.addRequestProperty(PLATFORM, "Android");
    urlConnection.setRequestMethod("GET");
    // Both timeouts are 120000 ms, two minutes.
    urlConnection.setReadTimeout(120000);
    urlConnection.setConnectTimeout(120000);

    int responseCode = urlConnection.getResponseCode();

    if(responseCode != HttpURLConnection.HTTP_OK){
      LogUtil.e(responseCode + "  request code received while retrieving tile");
    }

    return urlConnection;
  }

  public static HttpURLConnection getConnection(
          @NonNull URL url
  ) throws IOException {
    // This variant adds no headers and sets no timeouts, so the connection's defaults apply.
    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

    urlConnection.setRequestMethod("GET");

    int responseCode = urlConnection.getResponseCode();

    if(responseCode != HttpURLConnection.HTTP_OK){
      LogUtil.e(responseCode + "  request code received while retrieving ESRI tile");
    }

    return urlConnection;
  }
}
