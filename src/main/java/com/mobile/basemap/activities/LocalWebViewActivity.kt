/*
 * Shows a bundled HTML file from the app's assets in a WebView that fills the activity, with zoom
 * turned off. The caller names the file in the EXTRA_FILE_NAME intent extra, and that name is
 * appended to the Html asset folder path, so a name of help.html loads help.html from that folder.
 */
package com.mobile.basemap.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

class LocalWebViewActivity : Activity() {
	private val URL = "file:///android_asset/Html/"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Create a WebView object
		val webView = WebView(this)
		// Make it the content of our activity.
		setContentView(webView)

		val settings = webView.getSettings()
		settings.setSupportZoom(false)

		webView.setPadding(0, 0, 0, 0)
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
		// Overview mode with the wide viewport turned off makes the page lay out at the WebView's
		// own width rather than a wider virtual viewport.
		webView.getSettings().setLoadWithOverviewMode(true)
		webView.getSettings().setUseWideViewPort(false)

		// By default, all links in the WebView are opened as intents using a new VIEW action.
		// We need to override this behavior so we stay in the WebView for our in-application
		// links.
		webView.setWebViewClient(WebViewClient())
		// Hide the horizontal scroll bar.
		webView.setHorizontalScrollBarEnabled(false)

		// Get the intent that started this activity and the asset file name we're supposed to display.
		var fileName = intent.getStringExtra(EXTRA_FILE_NAME)
		webView.loadUrl(URL + fileName)
	}

	companion object {
		const val EXTRA_FILE_NAME = "EXTRA_FILE_NAME"
	}
}
