package com.mobile.basemap

import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue

/** A user's finger: a tap at a control's centre on its window reaches whatever is drawn there, so a control of no size, off the screen or under another view fails. */
object Touch {
    fun tap(view: View) {
        Wait.until("${if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)} shown with a size") { Wait.idleFor(20); view.isShown && view.width > 0 && view.height > 0 }
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        Wait.idleFor(50)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        Wait.idleFor(50)
    }

    /** [screen] fills its window in its own opaque background. */
    fun assertFillsItsWindow(screen: View) {
        assertEquals(screen.rootView.onScreen(), screen.onScreen())
        assertEquals(PixelFormat.OPAQUE, screen.background?.opacity)
    }

    /** [screen] fills its window, and [under], of the screen beneath, lies below [last], the screen's lowest control, so a finger on [under] lands on [screen]. */
    fun assertCovers(screen: View, last: View, under: View) {
        assertFillsItsWindow(screen)
        assertTrue(under.onScreen().top > last.onScreen().bottom)
    }
}

/** The part of the view that the window shows. */
fun View.onScreen() = Rect().also { getGlobalVisibleRect(it) }

/** What the map stand-in holds of one kind (it keeps what the app adds, privately). */
@Suppress("UNCHECKED_CAST")
fun <T> drawn(map: GoogleMap, kind: String): List<T> =
    GoogleMap::class.java.getDeclaredField(kind).apply { isAccessible = true }.get(map) as List<T>
