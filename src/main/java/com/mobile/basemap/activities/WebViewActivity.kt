/*
 * Shows the web page whose URL arrives in the EXTRA_URL intent extra, with no title bar and a busy
 * indicator that stays up until a page finishes loading. The settings turn on JavaScript,
 * automatic image loading and a wide-viewport overview layout. The cache is cleared before
 * loading, and followed links stay inside the same WebView.
 */
package com.mobile.basemap.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mobile.basemap.R
import com.mobile.basemap.baseclass.BaseActivity

class WebViewActivity : BaseActivity() {
    //////////////////////////
    //// Activity Overrides
    //////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        showBusyProgress()
        val webView = findViewById<WebView>(R.id.webView)

        val webSettings = webView.settings
        webSettings.loadsImagesAutomatically = true
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true

        webView.isScrollbarFadingEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.clearCache(true)
        webView.webViewClient = object : WebViewClient() {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // This runs for every page that finishes, so later navigations also call
            // hideBusyProgress.
            override fun onPageFinished(view: WebView, url: String) {
                hideBusyProgress()
            }
        }
        val url = intent.getStringExtra(EXTRA_URL)
        webView.loadUrl(url) // load a web page in a web view
    }

    // Logging out is not handled on this screen
    override fun logOut() {
    }

    companion object {
        ///////////////////////////////
        //// Constants
        ///////////////////////////////
        const val EXTRA_URL = "EXTRA_URL"
    }
}
