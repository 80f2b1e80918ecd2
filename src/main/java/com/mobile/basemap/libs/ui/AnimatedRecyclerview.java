/*
 * RecyclerView that plays a staggered fade-and-slide-in on the children present at its first
 * layout, then sets a scroll flag once the last child's animation has started.
 */
package com.mobile.basemap.libs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class AnimatedRecyclerview extends RecyclerView {
    private boolean animatedComplete;
    private boolean mScrollable;

    public AnimatedRecyclerview(@NonNull Context context) {
        this(context, null);
    }

    public AnimatedRecyclerview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedRecyclerview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScrollable = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // animatedComplete is set after the first layout whatever happened, so later layouts from
        // scrolling or data changes never animate. With no children nothing is posted and
        // mScrollable stays false.
        if(!animatedComplete){
            for(int i=0; i<getChildCount(); i++){
                View view = getChildAt(i);
                animate(view,i);
                if(i == getChildCount()-1){
                    // With five children the last one has i=4, so the flag flips 400 ms after
                    // layout, before that child's 300 ms animation ends at 700 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollable = true;
                        }
                    },i*100);
                }
            }
        }
        animatedComplete = true;
    }

    private void animate(View view, int delay) {
        // Cancelling first stops any running animation so the reset offset and alpha take effect.
        view.animate().cancel();
        view.setTranslationY(100);
        view.setAlpha(0);
        view.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(300)
                .setStartDelay(delay * 100);
    }
}
