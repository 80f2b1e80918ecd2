/*
 * An expandable map menu that grows upward to reveal a list of gear-drop markers and sideways to
 * reveal a bonus marker row, then shrinks back to a single marker button. Each tap on the button
 * calls show() or hide(). Each of these starts a height animation on clWrapper and a width
 * animation on clHorizontalWrapper at the same time. The end callbacks swap the button icon,
 * switch the list and status rows, and re-enable taps. mShowing records the open state and
 * clickDisabled blocks taps while an animation runs. The listener can supply a banner view that
 * limits the expanded height, and the adapter supplies the marker counts.
 */
package com.mobile.basemap.ui

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.GearDropMarkerAdapter
import com.mobile.basemap.gone
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.utils.StyleUtils
import kotlinx.android.synthetic.main.gear_drop_marker_menu.view.*

class GearDropMarkerMenuView : RelativeLayout {
    // Callbacks supplied by the host. When getBanner returns null, the expanded height falls back
    // to MAX_HEIGHT.
    interface GearDropMarkerMenuListener {
        fun onBonusInfoButtonPressed()
        fun getBanner(): View?
    }

    companion object {
        /**
         * Used directly as a pixel height in show and hide, with no dp conversion.
         */
        private const val MAX_HEIGHT = 250
        /**
         * Duration in milliseconds for all four animators, so the vertical and horizontal
         * animations finish together.
         */
        private const val ANIMATION_SPEED: Long = 250
        /**
         * Expanded width in dp, converted with StyleUtils.dpToPx each time it is used.
         */
        private const val MAX_WIDTH = 90

    }

    private var mListener: GearDropMarkerMenuListener? = null
    private var mAdapter: GearDropMarkerAdapter? = null
    // Flips as soon as an animation starts, not when it ends, so it reflects the state the menu is
    // heading toward.
    private var mShowing = false
    // Set by onFabClick and cleared in the onAnimationEnd callbacks, so button taps are ignored
    // until a running animation completes.
    private var clickDisabled = false
    val isClosed: Boolean
        get() = !mShowing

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

    // Toggles through animatePostView: it hides when open and shows when closed, and it neither
    // checks nor sets clickDisabled.
    fun close() {
        animatePostView()
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Inflates the layout into this view, so the synthetic view references used below only
        // resolve after this call.
        inflate(context, R.layout.gear_drop_marker_menu, this)

        ivMarkerButton.setSafeOnClickListener {
            onFabClick()
        }
        infoFab.setSafeOnClickListener {
            if (mListener != null) mListener!!.onBonusInfoButtonPressed()
        }
        rvGearDropMarkers.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    // Locks further taps before starting the animation. show() and hide() then assign mShowing
    // again to the same value.
    private fun onFabClick() {
        if (!clickDisabled) {
            if (!mShowing) {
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

    private fun animatePostView() {
        if (!mShowing) {
            show()
        } else {
            hide()
        }
    }

    private fun show() {
        rvGearDropMarkers.show()
        rlStatus.gone()
        clWrapper.setBackgroundResource(R.drawable.gear_drop_marker_menu_expanding_background)
        // The target height is the distance from the banner to the button, measured by StyleUtils,
        // when a banner exists; otherwise it is MAX_HEIGHT. getBanner is called twice here.
        val desiredHeight: Int = if (mListener?.getBanner() != null) {
            StyleUtils.getDistanceBetweenViews(mListener!!.getBanner(), ivMarkerButton)
        } else MAX_HEIGHT
        // Animates between the button height plus 5 and the target height minus 5. For example, a
        // 120 px button with no banner animates from 125 to 245.
        val anim = ValueAnimator.ofInt(ivMarkerButton.measuredHeight + 5, desiredHeight - 5)
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int  // We'll get a new animated int value from ValueAnimator.getAnimatedValue()
            val layoutParams =
                clWrapper.layoutParams
            layoutParams.height = value
            // The layoutParams are assigned back each frame so the new height is laid out.
            clWrapper.layoutParams = layoutParams
        }
        anim.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The close icon appears and taps are re-enabled only once the height animation has
            // finished.
            override fun onAnimationEnd(animation: Animator) {
                ivMarkerButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_marker_button))
                clickDisabled = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.duration = ANIMATION_SPEED
        anim.start()
        // The width animation starts immediately and runs alongside the height animation.
        animateHorizontalWrapperOn()
        mShowing = true
    }

    private fun hide() {
        val desiredHeight: Int = if (mListener?.getBanner() != null) {
            StyleUtils.getDistanceBetweenViews(
                mListener!!.getBanner(),
                ivMarkerButton
            )
        } else MAX_HEIGHT
        // Runs the range from show in reverse, for example from 245 down to 125.
        val anim = ValueAnimator.ofInt(desiredHeight - 5, ivMarkerButton.measuredHeight + 5)
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val layoutParams =
                clWrapper.layoutParams
            layoutParams.height = value
            clWrapper.layoutParams = layoutParams
        }
        anim.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // The background and list are hidden only after the collapse finishes, so they
                // stay visible while the view shrinks.
                clWrapper.background = null
                rvGearDropMarkers.gone()
                rlStatus.show()
                ivMarkerButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_add_marker_button
                    )
                )
                clickDisabled = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.duration = ANIMATION_SPEED
        anim.start()
        animateHorizontalWrapperOff()
        mShowing = false
    }

    private fun animateHorizontalWrapperOn() {
        ivBonusMarker.show()
        clHorizontalWrapper.setBackgroundResource(R.drawable.gear_drop_marker_menu_expanding_background)
        // Widens from the button width plus 5 to MAX_WIDTH converted to pixels.
        val anim = ValueAnimator.ofInt(
            ivMarkerButton.measuredWidth + 5,
            StyleUtils.dpToPx(MAX_WIDTH, context)
        )
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int  // We'll get a new animated int value from ValueAnimator.getAnimatedValue()
            val layoutParams =
                clHorizontalWrapper.layoutParams
            layoutParams.width = value
            clHorizontalWrapper.layoutParams = layoutParams
        }
        anim.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The info button and bonus text appear only once the wrapper has reached full
                // width.
                infoFab.show()
                tvBonus.show()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.duration = ANIMATION_SPEED
        anim.start()
    }

    private fun animateHorizontalWrapperOff() {
        val anim = ValueAnimator.ofInt(
            StyleUtils.dpToPx(MAX_WIDTH, context),
            ivMarkerButton.measuredWidth + 5
        )
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int  // We'll get a new animated int value from ValueAnimator.getAnimatedValue()
            val layoutParams =
                clHorizontalWrapper.layoutParams
            layoutParams.width = value
            clHorizontalWrapper.layoutParams = layoutParams
        }
        anim.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                clHorizontalWrapper.background = null
                ivBonusMarker.gone()
                tvBonus.gone()
                infoFab.gone()
                // This callback also clears clickDisabled. Both collapse animations share the same
                // duration, so taps are re-enabled as they finish.
                clickDisabled = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.duration = ANIMATION_SPEED
        anim.start()
        mShowing = false
    }

    // With a null listener, the info button does nothing and the height falls back to MAX_HEIGHT.
    fun setGearDropMarkerMenuListener(listener: GearDropMarkerMenuListener?) {
        mListener = listener
    }

    // Attaches the adapter to the list and updates the count labels right away.
    fun setGearDropMarkerAdapter(adapter: GearDropMarkerAdapter?) {
        mAdapter = adapter
        rvGearDropMarkers.adapter = adapter
        refreshAvailableMarkers()
    }

    // With a null adapter, the available-markers text keeps its previous value, while the bonus
    // count shows 0.
    fun refreshAvailableMarkers() {
        if (mAdapter != null) tvAvailableMarkers.text =
            mAdapter!!.getAvailableMarkersCount().toString()
        tvAvailableBonusMarkers.text = (if (mAdapter != null)
            mAdapter!!.getAvailableBonusMarkers()
        else 0).toString()
    }
}
