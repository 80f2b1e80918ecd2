/*
 * Task that sends its stored message through LogUtil.logdna when executed and ignores the Intent
 * it is given; its id and the fixed action string let a task runner tell it apart.
 */
package com.mobile.basemap.libs.tasks;

import android.content.Intent;

import com.mobile.basemap.utils.LogUtil;

public class BasemapLogDNATask implements BasemapTask {
    public static final String ACTION_LOG_DNA_ACTION = "arg_logdna_action";
    private final String id;
    private final String message;

    public BasemapLogDNATask(String id, String message) {
        this.id = id;
        this.message = message;
    }
    @Override
    public Object execute(Intent intent) {
        LogUtil.logdna(message);
        // The task produces no result, so callers always get null.
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAction() {
        return ACTION_LOG_DNA_ACTION;
    }
}
