/*
 * Contract for a unit of work run with an Intent and identified by an id and an action.
 */
package com.mobile.basemap.libs.tasks;

import android.content.Intent;

public interface BasemapTask {
    final String EXTRA_TASK_ID = "extra_task_id";
    public Object execute(Intent intent);
    public String getId();
    public String getAction();
}
