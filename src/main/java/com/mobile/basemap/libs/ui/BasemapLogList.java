/*
 * RecyclerView subclass with no behaviour of its own; its three constructors pass straight to
 * RecyclerView's matching ones, so it can be built in code or inflated from XML with or without a
 * default style.
 */
package com.mobile.basemap.libs.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BasemapLogList extends RecyclerView {
    public BasemapLogList(@NonNull Context context) {
        super(context);
    }

    public BasemapLogList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasemapLogList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
