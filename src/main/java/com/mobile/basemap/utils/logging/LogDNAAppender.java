package com.mobile.basemap.utils.logging;

import android.util.Base64;
import android.util.Log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.mobile.basemap.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Logback appender that ships log events to the log-ingest service: each event becomes one JSON
 * line (text, app, level, timestamp and, with sendMDC, the event's MDC map as meta). Lines are
 * batched and POSTed as {"lines": [...]} from a background thread, FLUSH_DELAY_MS after the first
 * line of a batch or as soon as MAX_BATCH lines wait. The ingest key is sent as the Basic-auth
 * user name. The URL is the app's backend ({@link BuildConfig#API_URL}) + "logs/ingest".
 */
public class LogDNAAppender extends AppenderBase<ILoggingEvent> {
    private static final String TAG = "LogDNAAppender";
    private static final String INGEST_URL = BuildConfig.API_URL + "logs/ingest";
    private static final int MAX_BATCH = 25;
    private static final long FLUSH_DELAY_MS = 2000;

    private final List<JSONObject> buffer = new ArrayList<>();
    private ScheduledExecutorService sender;
    private boolean flushScheduled;
    private boolean sendMDC;
    private String ingestKey;
    private String appName;

    public void setSendMDC(boolean sendMDC) {
        this.sendMDC = sendMDC;
    }

    public void setIngestKey(String ingestKey) {
        this.ingestKey = ingestKey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void start() {
        sender = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        });
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (sender != null) {
            sender.execute(this::flush);
            sender.shutdown();
        }
    }

    @Override
    protected void append(ILoggingEvent event) {
        JSONObject line = new JSONObject();
        try {
            line.put("line", event.getFormattedMessage());
            line.put("app", appName == null ? "" : appName);
            line.put("level", event.getLevel() == null ? "INFO" : event.getLevel().toString());
            line.put("timestamp", event.getTimeStamp());
            if (sendMDC) {
                Map<String, String> mdc = event.getMDCPropertyMap();
                if (mdc != null && !mdc.isEmpty()) {
                    JSONObject meta = new JSONObject();
                    for (Map.Entry<String, String> entry : mdc.entrySet()) {
                        meta.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                    }
                    line.put("meta", meta);
                }
            }
        } catch (JSONException e) {
            addError("Could not encode log event", e);
            return;
        }
        synchronized (buffer) {
            buffer.add(line);
            if (buffer.size() >= MAX_BATCH) {
                sender.execute(this::flush);
            } else if (!flushScheduled) {
                flushScheduled = true;
                sender.schedule(this::flush, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Sends what is buffered; a failed post is logged and its lines dropped.
     */
    private void flush() {
        List<JSONObject> lines;
        synchronized (buffer) {
            flushScheduled = false;
            if (buffer.isEmpty()) return;
            lines = new ArrayList<>(buffer);
            buffer.clear();
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject().put("lines", new JSONArray(lines));
            String query = "?hostname=" + URLEncoder.encode(appName == null ? "android" : appName, "UTF-8")
                    + "&now=" + System.currentTimeMillis();
            connection = (HttpURLConnection) new URL(INGEST_URL + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (ingestKey != null) {
                String credentials = Base64.encodeToString((ingestKey + ":").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + credentials);
            }
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                Log.w(TAG, "log ingest answered " + code + ", " + lines.size() + " lines dropped");
            }
        } catch (Exception e) {
            Log.w(TAG, "log ingest failed, " + lines.size() + " lines dropped: " + e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
