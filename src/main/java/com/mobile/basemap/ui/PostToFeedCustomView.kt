/*
 * A toggle button expands and collapses a panel of four log shortcuts by animating the height of
 * the wrapper layout. Tapping the toggle calls show() or hide(). show() reveals the rows, attaches
 * their click handlers and grows the wrapper. hide() shrinks it, then hides the rows, detaches the
 * handlers and reports onHide. mShowing and clickDisabled are shared by the click handler, close()
 * and the animation callbacks. Taps are ignored from the moment an animation starts until it ends.
 * Every row tap goes through logClick, which checks that the map is initialised before it forwards
 * anything to the listener.
 */
package com.mobile.basemap.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast.LENGTH_LONG
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast

class PostToFeedCustomView : RelativeLayout {
    /**
     * Callbacks for the host. onPostToFeedClick fires only when the toggle expands the panel.
     * onHide fires only once a collapse animation has finished.
     */
    interface OnPostToFeedListener {
        fun onHide()
        fun onMarkerLogClick()
        fun onPhotoLogClick()
        fun onTrackLogClick()
        fun onHarvestLogClick()
        fun onPostToFeedClick()
    }

    /**
     * True once show() has run and false once hide() has run. It is updated as soon as an
     * animation starts, not when it ends.
     */
    private var mShowing = false
    private var postToFeedListener: OnPostToFeedListener? = null
    /**
     * Set when the toggle is tapped and cleared in either animation's onAnimationEnd, so taps
     * during the 250 ms animation do nothing.
     */
    private var clickDisabled = false


    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    fun close() {
        if (clickDisabled || !mShowing) return
        clickDisabled = true
        animatePostView(findViewById(R.id.lytFeedWrapper))
    }


    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Inflating with this as the root adds the layout's views as children, which lets every
        // later findViewById call find the rows and the wrapper.
        View.inflate(context, R.layout.post_to_feed_custom_view, this)
        findViewById<ImageView>(R.id.ivPostToFeed).setOnClickListener {
            if (!clickDisabled) {
                if (!mShowing) {
                    // The listener is told before the expand animation begins.
                    postToFeedListener?.onPostToFeedClick()
                    clickDisabled = true
                    mShowing = true
                    show()
                } else {
                    clickDisabled = true
                    mShowing = false
                    hide()
                }
            }
        }
    }

    /**
     * Uses mShowing to pick the direction; close() only reaches it while expanded. It does not call
     * onPostToFeedClick and does not set clickDisabled.
     */
    private fun animatePostView(v: View) {
        if (!mShowing) {
            show()
        } else {
            hide()
        }
    }

    private fun logClick(view: RelativeLayout){
        // If the map is not initialised, only a toast is shown and no log callback fires.
        if(!MapController.isInitialized){
            context?.let { BaseMapToast.makeText(it, R.string.map_is_not_initialised , LENGTH_LONG) }
            return
        }
        // Each branch compares the clicked view with a looked-up row. An unmatched view does
        // nothing.
        when (view) {
            findViewById<RelativeLayout>(R.id.rlMarkerLog) -> {
                postToFeedListener?.onMarkerLogClick()
            }
            findViewById<RelativeLayout>(R.id.rlPhotoLog) -> {
                postToFeedListener?.onPhotoLogClick()
            }
            findViewById<RelativeLayout>(R.id.rlTrackLog) -> {
                postToFeedListener?.onTrackLogClick()
            }
            findViewById<RelativeLayout>(R.id.rlHarvestLog) -> {
                postToFeedListener?.onHarvestLogClick()
            }
        }
    }

    private fun show(){
        findViewById<ImageView>(R.id.ivHarvestLog).setColorFilter(Color.WHITE)
        findViewById<RelativeLayout>(R.id.lytFeedWrapper)
            .setBackgroundResource(R.drawable.post_log_expanding_background)

        findViewById<RelativeLayout>(R.id.rlTrackLog).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlPhotoLog).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlMarkerLog).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlHarvestLog).visibility = View.VISIBLE

        // Row handlers are attached on every expand and removed when each collapse ends.
        findViewById<RelativeLayout>(R.id.rlMarkerLog).setSafeOnClickListener {
            logClick(findViewById(R.id.rlMarkerLog))
        }
        findViewById<RelativeLayout>(R.id.rlPhotoLog).setSafeOnClickListener {
            logClick(findViewById(R.id.rlPhotoLog))
        }
        findViewById<RelativeLayout>(R.id.rlTrackLog).setSafeOnClickListener {
            logClick(findViewById(R.id.rlTrackLog))
        }
        findViewById<RelativeLayout>(R.id.rlHarvestLog).setSafeOnClickListener {
            logClick(findViewById(R.id.rlHarvestLog))
        }

        // Grows from the toggle's measured height plus 5 px up to MAX_HEIGHT. For example, a 120
        // px toggle animates 125 to 1440. An unmeasured toggle (height 0) starts at 5.
        val va = ValueAnimator.ofInt(
            findViewById<ImageView>(R.id.ivPostToFeed).measuredHeight + 5,
            MAX_HEIGHT
        )
        // Each frame writes the new height into the wrapper's layout params. Assigning
        // layoutParams back makes the wrapper lay out again.
        va.addUpdateListener {
            val intValue = it.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams =
                findViewById<RelativeLayout>(R.id.lytFeedWrapper)
                    .layoutParams
            layoutParams.height = intValue
            findViewById<RelativeLayout>(R.id.lytFeedWrapper)
                .layoutParams = layoutParams
        }
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { }

            override fun onAnimationEnd(animation: Animator) {
                clickDisabled = false
            }

            override fun onAnimationCancel(animation: Animator) { }

            override fun onAnimationRepeat(animation: Animator) { }
        })
        va.duration = ANIMATION_SPEED
        va.start()
        // Set right after start() rather than on completion; close() called mid-animation does
        // nothing, since clickDisabled is still set.
        mShowing = true
    }

    private fun hide(){
        findViewById<ImageView>(R.id.ivPostToFeed)
            .setBackgroundResource(R.drawable.ic_post_to_feed_not_selected)
        // Runs the expand range in reverse, from MAX_HEIGHT back down to the toggle's height plus
        // 5 px.
        val va = ValueAnimator.ofInt(MAX_HEIGHT,findViewById<ImageView>(R.id.ivPostToFeed).measuredHeight + 5)
        va.addUpdateListener {
            val intValue = it.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams =
                findViewById<RelativeLayout>(R.id.lytFeedWrapper)
                    .layoutParams
            layoutParams.height = intValue
            findViewById<RelativeLayout>(R.id.lytFeedWrapper)
                .layoutParams = layoutParams

            }
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { }

            // The rows stay visible and clickable while the panel shrinks. They are hidden and
            // detached only once the collapse completes.
            override fun onAnimationEnd(animation: Animator) {
                // reset background
                findViewById<RelativeLayout>(R.id.lytFeedWrapper).background = null
                clickDisabled = false
                findViewById<RelativeLayout>(R.id.rlMarkerLog).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlPhotoLog).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlTrackLog).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlHarvestLog).visibility = View.GONE

                // remove listeners
                findViewById<RelativeLayout>(R.id.rlPhotoLog).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.rlTrackLog).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.rlMarkerLog).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.rlHarvestLog).setOnClickListener(null)

                // Called last, after the rows are gone and their handlers removed.
                postToFeedListener?.onHide()
            }

            override fun onAnimationCancel(animation: Animator) { }

            override fun onAnimationRepeat(animation: Animator) { }
        })
        va.duration = ANIMATION_SPEED
        va.start()
        mShowing = false
    }
    /**
     * Passing null stops all callbacks, because every call site uses a safe call.
     */
    fun setOnPostToFeedListener(onPostToFeedListener: OnPostToFeedListener?) {
        postToFeedListener = onPostToFeedListener
    }

    companion object{
        /**
         * Duration in milliseconds for both the expand and collapse animations.
         */
        private const val ANIMATION_SPEED = 250L
        /**
         * Wrapper height in pixels when fully expanded.
         */
        private const val MAX_HEIGHT = 1440
    }
}
