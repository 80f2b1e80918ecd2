/*
 * Shows the app's store page, whose address arrives in the EXTRA_URL extra (SettingsActivity.rate),
 * in the same WebView layout as WebViewActivity. Store links that a web page cannot follow itself
 * (market:// and intent://) are handed to the system as a VIEW intent; when nothing on the device
 * can open them the page stays as it is.
 */
package com.mobile.basemap.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mobile.basemap.R
import com.mobile.basemap.baseclass.BaseActivity

class GooglePlayWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        showBusyProgress()
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("market://") || url.startsWith("intent://")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                hideBusyProgress()
            }
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun logOut() {
    }

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
    }
}
