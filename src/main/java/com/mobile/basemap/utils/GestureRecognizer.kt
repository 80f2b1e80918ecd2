/*
 * Turns raw touch events on one View into swipe, pan, touch and tap callbacks. Each companion
 * detect method creates a fresh instance and stores either a GestureRecognizerSelector, which gets
 * all gestures, or a SingleGestureRecognizer plus one GestureType. It then registers the instance
 * as the view's touch listener, so a later detect call on the same view replaces it. onTouch
 * records the down position, measures moves and the lift against it, and dispatches to whichever
 * callback was stored.
 */
package com.mobile.basemap.utils

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class GestureRecognizer : View.OnTouchListener {

    /**
     * x1/y1 hold the ACTION_DOWN position, and x2/y2 the latest move or up position, both relative
     * to the view.
     */
    var x1 = 0f
    var x2 = 0f
    var y1 = 0f
    var y2 = 0f
    private var gestureRecognizerSelector: GestureRecognizerSelector? = null
    private var singleGestureRecognizer: SingleGestureRecognizer? = null
    private var gestureType: GestureType? = null
    /**
     * When true, onTouch returns false so the event also reaches the view's own onTouchEvent; only
     * detectPan sets it.
     */
    private var allowParentViewMotion: Boolean = false
    var view:View? = null



    /**
     * Receives every gesture for views registered through detect; onPan gets the offset from the
     * down point.
     */
    interface GestureRecognizerSelector {
        fun onSwipeLeft()
        fun onSwipeRight()
        fun onSwipeTop()
        fun onSwipeBottom()
        fun onPan(translationX: Int?, translationY: Int?)
        fun onTap()
    }

    /**
     * Receives only the one GestureType chosen by a detect* method, plus onCancelMotion after
     * every lift.
     */
    interface SingleGestureRecognizer {
        fun onGesture(
            view:View?,
            translationX: Int?,
            translationY: Int?
        )
        fun onCancelMotion()
    }

    enum class GestureType {
        SWIPE_LEFT, SWIPE_RIGHT, SWIPE_TOP, SWIPE_BOTTOM,
        TOUCH,PAN
    }

    private fun detect() {
        view?.setOnTouchListener(this)
    }

    private fun detectSingle(gestureType: GestureType) {
        this.gestureType = gestureType
        // A view holds a single OnTouchListener, so this replaces any listener registered earlier.
        view?.setOnTouchListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        LogUtil.d("Motion event ${event?.action}")
        // A null event is not handled, and nothing is recorded.
        event ?: return false
        // The start point stored here is what every later delta is measured from. TOUCH
        // recognizers fire on this press, not on the lift.
        if (event.action == MotionEvent.ACTION_DOWN) {
            x1 = event.x
            y1 = event.y

            if(gestureType != null && gestureType == GestureType.TOUCH){
                singleGestureRecognizer?.onGesture(view,null,null)
            }
        }

        if (event.action == MotionEvent.ACTION_UP) {
            x2 = event.x
            y2 = event.y
            val dx: Float = x2 - x1
            val dy: Float = y2 - y1
            val gesture: GestureType
            // The larger absolute delta picks the axis, with ties going vertical. Down at
            // (100,100) and up at (160,120) gives dx 60 and dy 20, so SWIPE_RIGHT; a lift with no
            // movement gives SWIPE_BOTTOM because y1 > y2 is false.
            gesture = if (abs(dx) > abs(dy)) {
                if (x1 < x2) {
                    GestureType.SWIPE_RIGHT
                } else {
                    GestureType.SWIPE_LEFT
                }
            } else {
                if (y1 > y2) {
                    GestureType.SWIPE_TOP
                } else {
                    GestureType.SWIPE_BOTTOM
                }
            }

            // The selector gets swipes only on instances without a single recognizer.
            if (gestureType == null || singleGestureRecognizer == null) {
                when (gesture) {
                    GestureType.SWIPE_RIGHT -> {
                        gestureRecognizerSelector?.onSwipeRight()
                    }
                    GestureType.SWIPE_LEFT -> {
                        gestureRecognizerSelector?.onSwipeLeft()
                    }
                    GestureType.SWIPE_TOP -> {
                        gestureRecognizerSelector?.onSwipeTop()
                    }
                    GestureType.SWIPE_BOTTOM -> {
                        gestureRecognizerSelector?.onSwipeBottom()
                    }
                    else -> {}
                }
            }

            // A single recognizer fires only when the classified swipe equals its type, so PAN and
            // TOUCH instances get nothing here.
            if (gesture == gestureType && singleGestureRecognizer != null) {
                singleGestureRecognizer?.onGesture(view,null,null)
            }


            // After each lift, the selector receives the final offset and the single recognizer
            // receives onCancelMotion, whether or not a gesture fired.
            gestureRecognizerSelector?.onPan(dx.toInt(), dy.toInt())
            singleGestureRecognizer?.onCancelMotion()

            // A finger lifted within the touch slop of where it went down is a tap; a button press
            // (below) only reaches onGenericMotionEvent, never this listener.
            val slop = v?.let { ViewConfiguration.get(it.context).scaledTouchSlop } ?: 0
            if (abs(dx) <= slop && abs(dy) <= slop) gestureRecognizerSelector?.onTap()
        }

        // Only a TOUCH single recognizer is notified here.
        if (event.action == MotionEvent.ACTION_BUTTON_PRESS) {
            (gestureRecognizerSelector)?.onTap()
            if(gestureType != null && gestureType == GestureType.TOUCH && singleGestureRecognizer != null){
                singleGestureRecognizer?.onGesture(view,null,null)
            }
        }

        // Down at (50,50) and now at (80,40) gives (30, -10); float offsets are truncated to
        // Int.
        if (event.action == MotionEvent.ACTION_MOVE) {
            x2 = event.x
            y2 = event.y
            val dx: Float = x2 - x1
            val dy: Float = y2 - y1
            gestureRecognizerSelector?.onPan(dx.toInt(), dy.toInt())
            if (gestureType == GestureType.PAN && singleGestureRecognizer != null) {
                singleGestureRecognizer?.onGesture(
                    view,
                    dx.toInt(),
                    dy.toInt()
                )
            }
        }

        // true consumes the event; false also lets the view handle it.
        return !allowParentViewMotion

    }


    companion object {
        fun newInstance(): GestureRecognizer {
            return GestureRecognizer()
        }

        /**
         * Only the selector is set, so gestureType stays null and every swipe on lift is
         * dispatched to it.
         */
        fun detect(
            view: View,
            gestureRecognizerSelector: GestureRecognizerSelector
        ) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.gestureRecognizerSelector = gestureRecognizerSelector
            gestureRecognizer.view = view
            gestureRecognizer.detect()
        }

        fun detectTop(view: View, singleGestureRecognizer: SingleGestureRecognizer) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.singleGestureRecognizer = singleGestureRecognizer
            gestureRecognizer.view = view
            gestureRecognizer.detectSingle(GestureType.SWIPE_TOP)
        }

        fun detectRight(view: View, singleGestureRecognizer: SingleGestureRecognizer) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.singleGestureRecognizer = singleGestureRecognizer
            gestureRecognizer.view = view
            gestureRecognizer.detectSingle(GestureType.SWIPE_RIGHT)
        }

        fun detectBottom(view: View, singleGestureRecognizer: SingleGestureRecognizer) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.singleGestureRecognizer = singleGestureRecognizer
            gestureRecognizer.view = view
            gestureRecognizer.detectSingle(GestureType.SWIPE_BOTTOM)
        }

        fun detectLeft(
            view: View,
            singleGestureRecognizer: SingleGestureRecognizer
        ) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.singleGestureRecognizer = singleGestureRecognizer
            gestureRecognizer.view = view
            gestureRecognizer.detectSingle(GestureType.SWIPE_LEFT)
        }

        /**
         * With parentMotion false, events are consumed by this listener.
         */
        fun detectPan(
            view: View,
            parentMotion:Boolean = false,
            singleGestureRecognizer: SingleGestureRecognizer
        ) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.singleGestureRecognizer = singleGestureRecognizer
            gestureRecognizer.view = view
            gestureRecognizer.allowParentViewMotion = parentMotion
            gestureRecognizer.detectSingle(GestureType.PAN)
        }

        /**
         * Each view gets its own instance, and its flag is looked up by views.indexOf(view).
         * parentMotion therefore needs an entry at each view's position (the default covers all),
         * and a repeated view uses the flag at its first position.
         */
        fun detectPan(
            views: Array<View>,
            parentMotion:Array<Boolean> = Array(views.size) { false },
            singleGestureRecognizer: SingleGestureRecognizer
        ) {
            for(view in views){
                detectPan(view,parentMotion[views.indexOf(view)],singleGestureRecognizer)
            }
        }

        /**
         * TOUCH fires on ACTION_DOWN and also on a button press.
         */
        fun detectTouch(
            view: View,
            singleGestureRecognizer: SingleGestureRecognizer
        ) {
            val gestureRecognizer = newInstance()
            gestureRecognizer.singleGestureRecognizer = singleGestureRecognizer
            gestureRecognizer.view = view
            gestureRecognizer.detectSingle(GestureType.TOUCH)
        }
    }

}
