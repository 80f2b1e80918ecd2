/*
 * Routes app log messages to Android logcat and, while the static flag set by init is true, wraps
 * each one as a BasemapLog and hands it to the ErrorLogs singleton. ErrorLogs.notify posts the log
 * inside a Message to a Handler set from outside; addLog later unpacks such a Message into a
 * newest-first list that the RecyclerView Adapter reads, coloring rows by log type. Separately,
 * logdna lazily builds one LogDNAAppender from the ingest key and app name set through the chain
 * returned by init, then sends each message as a hand-built logging event carrying the current
 * userId. All setters write to the one lazily created instance, so configuration is shared
 * process-wide.
 */
package com.mobile.basemap.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggerContextVO;

import com.mobile.basemap.libs.R;
import com.mobile.basemap.utils.logging.LogDNAAppender;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class LogUtil {
    public static final String INIT_TEXT = "| ___ \\/ _ \\ /  ___|  ___|  \\/  | / _ \\ | ___ \\\n" +
            "| |_/ / /_\\ \\\\ `--.| |__ | .  . |/ /_\\ \\| |_/ /\n" +
            "| ___ \\  _  | `--. \\  __|| |\\/| ||  _  ||  __/ \n" +
            "| |_/ / | | |/\\__/ / |___| |  | || | | || |    \n" +
            "\\____/\\_| |_/\\____/\\____/\\_|  |_/\\_| |_/\\_|    \n" +
            "                                               \n" +
            "                                               ";

    /**
     * Created on first use by getInstance; every static and instance entry point goes through it,
     * so fields set on any reference land on this one object.
     */
    private static LogUtil instance;
    /**
     * Static and false by default, so d, w and e calls write nothing until init(true) has run.
     */
    private static boolean applicationIsDebuggable;
    /**
     * Extra log type used beside the android.util.Log priority constants; bind colors it blue and
     * linkifies its text.
     */
    private static final int HTTP_LOG = 100;
    private String appName;
    private String mLogDnaIngestKey;
    private Context context;
    private String userId;
    /**
     * Built on the first logdna call and reused afterwards, so the ingest key and app name in
     * effect at that first call are the ones it keeps.
     */
    private LogDNAAppender appender;

    private LogUtil() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    private static LogUtil getInstance() {
        if (instance == null) {
            synchronized (LogUtil.class) {
                if (instance == null) {
                    instance = new LogUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before logging. Until the flag is true, every d, w and e call is dropped. Returns
     * the instance so appName, ingestKey and context can be chained.
     */
    public static LogUtil init(boolean applicationIsDebuggable) {
        getInstance().initInternal(applicationIsDebuggable);
        return getInstance();
    }

    public static void logD(String message) {
        getInstance().logDInternal(message);
    }

    private void initInternal(boolean applicationIsDebuggable) {
        LogUtil.applicationIsDebuggable = applicationIsDebuggable;
    }

    private void logDInternal(String message) {

        if (applicationIsDebuggable) {
            if (message != null && !message.isEmpty()) {
                Log.d("BaseMapDebugLog", message);
                String preview = null;
                if (message.length() > 4) {
                    preview = message.substring(0, 4);
                }

                // notify does nothing when no Handler has been set, so messages logged before
                // setHandler are written to logcat only and never reach the list.
                ErrorLogs.getInstance().notify(new BasemapLog(message, preview != null && preview.equals("http") ? HTTP_LOG : Log.DEBUG));
            }
        }
    }

    private void logWInternal(String message) {

        if (applicationIsDebuggable) {
            if (message != null && !message.isEmpty()) {
                Log.w("BaseMapDebugLog", message);
                String preview = null;
                if (message.length() > 4) {
                    preview = message.substring(0, 4);
                }

                // Warnings are given the same type as debug lines (Log.DEBUG, or HTTP_LOG for the
                // http prefix), so bind shows them in white like debug output.
                ErrorLogs.getInstance().notify(new BasemapLog(message, preview != null && preview.equals("http") ? HTTP_LOG : Log.DEBUG));
            }
        }
    }

    public static void e(String message) {
        getInstance().logEInternal(message);
    }

    public static void e(String tag, String message) {
        getInstance().logEInternal(tag, message);
    }

    /**
     * No prefix check here: every accepted message is typed Log.ERROR and rendered red, whatever
     * its text.
     */
    private void logEInternal(String tag, String message) {

        if (applicationIsDebuggable) {
            if (message != null && !message.isEmpty()) {
                Log.e(tag, message);
                ErrorLogs.getInstance().notify(new BasemapLog(message, Log.ERROR));
            }
        }
    }

    /**
     * Routes the one-argument e(...) through the tagged version with the same tag the d and w
     * paths use.
     */
    private void logEInternal(String message) {
        logEInternal("BaseMapDebugLog", message);
    }

    public static void d(String message) {
        logD(message);
    }

    public static void w(String message) {
        logW(message);
    }

    private static void logW(String message) {
        getInstance().logWInternal(message);
    }

    /**
     * Instance method so it can follow init(...) in a chain; it always writes to the singleton,
     * whatever reference it is called on.
     */
    public LogUtil appName(String appName) {
        getInstance().appNameInternal(appName);
        return getInstance();
    }

    private void appNameInternal(String appName) {
        getInstance().appName = appName;
    }

    /**
     * Writes to logcat through logD first, which honors the debuggable flag, but the LogDNA send
     * below runs regardless of that flag.
     */
    public static void logdna(String message) {
        getInstance().logDnaInternal(message);
    }

    public LogUtil ingestKey(String ingestKey) {
        getInstance().ingestKeyInternal(ingestKey);
        return getInstance();
    }

    private void ingestKeyInternal(String ingestKey) {
        getInstance().mLogDnaIngestKey = ingestKey;
    }

    /**
     * The value is not copied into events when logdna is called; the event's MDC maps read this
     * field when the appender asks for them.
     */
    public static void userId(String userId) {
        getInstance().userIdInternal(userId);
    }

    private void userIdInternal(String userId) {
        getInstance().userId = userId;
    }

    public String getIngestKey() {
        return mLogDnaIngestKey;
    }

    /**
     * Synchronized on the singleton so two first calls cannot each build and start an appender.
     */
    private synchronized void logDnaInternal(final String message) {
        getInstance().logD(message);
        if (getInstance().appender == null) {
            // The cast holds only when SLF4J is bound to logback; with another binding it throws
            // ClassCastException.
            LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
            getInstance().appender = new LogDNAAppender();
            getInstance().appender.setSendMDC(true);
            getInstance().appender.setIngestKey(getInstance().getIngestKey());
            getInstance().appender.setAppName(appName);
            getInstance().appender.setContext(lc);
            getInstance().appender.start();
        }
        
        // One event object per message; it reports Level.ALL, no thread name, caller data,
        // throwable or marker, and a fixed logger name.
        appender.doAppend(new ILoggingEvent() {
            @Override
            public String getThreadName() {
                return null;
            }

            @Override
            public Level getLevel() {
                return Level.ALL;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public Object[] getArgumentArray() {
                return new Object[0];
            }

            @Override
            public String getFormattedMessage() {
                return message;
            }

            @Override
            public String getLoggerName() {
                return "Basemap Logger";
            }

            @Override
            public LoggerContextVO getLoggerContextVO() {
                return null;
            }

            @Override
            public IThrowableProxy getThrowableProxy() {
                return null;
            }

            @Override
            public StackTraceElement[] getCallerData() {
                return new StackTraceElement[0];
            }

            @Override
            public boolean hasCallerData() {
                return false;
            }

            @Override
            public Marker getMarker() {
                return null;
            }

            @Override
            public Map<String, String> getMDCPropertyMap() {
                // A fresh map on each call holding only the userId field as it is at that moment,
                // which may be null if userId(...) was never called.
                return new HashMap() {{put("userId", userId);}};
            }

            @Override
            public Map<String, String> getMdc() {
                return new HashMap() {{put("userId", userId);}};
            }

            @Override
            public long getTimeStamp() {
                // The time is read when the appender asks for it, not when logdna was called.
                return System.currentTimeMillis();
            }

            @Override
            public void prepareForDeferredProcessing() {

            }
        });
    }

    public LogUtil context(Context context) {
        getInstance().contextInternal(context);
        return getInstance();
    }

    private void contextInternal(Context context) {
        getInstance().context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Parcelable carrier so a log's text and type can travel inside the Bundle of a Handler
     * Message.
     */
    public static class BasemapLog implements Parcelable {

        public static final String EXTRA_LOG = "extra_log";
        private String text;
        private int logType;

        public BasemapLog(String text, int logType) {
            this.text = text;
            this.logType = logType;
        }

        public int getLogType() {
            return logType;
        }

        public String getText() {
            return text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order (text, then type) must match the read order in the Parcel constructor
            // below, or the fields come back swapped or corrupt.
            dest.writeString(this.text);
            dest.writeInt(this.logType);
        }

        protected BasemapLog(Parcel in) {
            this.text = in.readString();
            this.logType = in.readInt();
        }

        public static final Parcelable.Creator<BasemapLog> CREATOR = new Parcelable.Creator<BasemapLog>() {
            @Override
            public BasemapLog createFromParcel(Parcel source) {
                return new BasemapLog(source);
            }

            @Override
            public BasemapLog[] newArray(int size) {
                return new BasemapLog[size];
            }
        };
    }

    /**
     * Raw LinkedList used newest-first: push inserts at the head and pollLast drops the tail, so
     * position 0 is always the latest entry.
     */
    public static class ErrorLogs extends LinkedList {

        private static ErrorLogs INSTANCE = new ErrorLogs();
        private static Adapter mAdapter;
        /**
         * notify only posts when this is set; addLog is meant to be called with the Messages this
         * handler receives.
         */
        private Handler handler;

        public static ErrorLogs getInstance() {
            return INSTANCE;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        /**
         * Each call builds a new Message whose Bundle stores the log under EXTRA_LOG, the key
         * addLog reads back.
         */
        public void notify(BasemapLog log) {
            if (handler != null) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putParcelable(BasemapLog.EXTRA_LOG, log);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }

        /**
         * count grows on every add and is never lowered; with MAX at 500, adds 1 to 499 just push,
         * and from the 500th on each add removes one first, so the list stays at 499 entries.
         */
        int count = 0;
        int MAX = 5 * 100;

        public void addLog(Message message) {
            BasemapLog log = message.getData().getParcelable(BasemapLog.EXTRA_LOG);
            // keep the list capped by dropping the oldest entry
            if (++count >= MAX) {
                pollLast();
            }
            push(log);
        }

        /**
         * Replaces the static reference on each call; earlier adapters still read the same shared
         * list but are no longer held here.
         */
        public static Adapter newAdapter() {
            if (mAdapter != null) {
                mAdapter = null;
            }
            mAdapter = new Adapter();
            return mAdapter;
        }

        public static class Adapter extends RecyclerView.Adapter<ErrorLogViewHolder> {

            @Override
            public ErrorLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_error_log, parent, false);

                return new ErrorLogViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ErrorLogViewHolder viewHolder, int position) {
                // Position maps straight onto the list, so row 0 shows the newest log because
                // addLog pushes at the head.
                BasemapLog log = (BasemapLog) ErrorLogs.getInstance().get(position);
                viewHolder.bind(log);
            }

            @Override
            public int getItemCount() {
                // Size is read live from the shared list on each call.
                return ErrorLogs.getInstance().size();
            }
        }

        private static class ErrorLogViewHolder extends RecyclerView.ViewHolder {

            private final TextView mTvError;

            public ErrorLogViewHolder(View itemView) {
                super(itemView);
                mTvError = itemView.findViewById(R.id.tvError);
            }

            public void bind(BasemapLog log) {
                // Types other than the three cases keep Color.TRANSPARENT.
                int color = Color.TRANSPARENT;
                switch (log.getLogType()) {
                    case Log.DEBUG:
                        color = Color.WHITE;
                        break;
                    case HTTP_LOG:
                        color = Color.BLUE;
                        break;
                    case Log.ERROR:
                        color = Color.RED;
                        break;
                    default:
                }

                mTvError.setTextColor(color);
                mTvError.setText(log.getText());
                // Only HTTP_LOG rows get web URLs turned into links, so URLs in debug or error
                // text stay plain.
                if (log.getLogType() == HTTP_LOG) {
                    Linkify.addLinks(mTvError, Linkify.WEB_URLS);
                }
            }
        }

    }
}
