/*
 * Shows a help page, taken from a string resource, in a WebView, with a progress bar visible until
 * a page finishes loading. Network links load inside the WebView, and other schemes go to an
 * external app. The host must implement IWebViewListener, because onAttach casts the context to
 * it. It must also be MainActivity, because onDetach reports completion to the listener and then
 * shows its bottom navigation view.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.show

class HelpWebViewFragment: Fragment() {

    /**
     * The host receives this callback when this fragment detaches.
     */
    interface IWebViewListener {
        fun onDoneClick()
    }

    companion object {

        const val TAG = "HelpWebViewFragment"

        @JvmStatic
        fun newInstance() =
            HelpWebViewFragment()
    }

    private lateinit var root: View
    private lateinit var listener: IWebViewListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_help_web_view, container, false)
        // Stays visible until onPageFinished hides it.
        root.findViewById<ProgressBar>(R.id.webViewLoadProgressBar).show()
        root.findViewById<WebView>(R.id.webViewHelp).settings.javaScriptEnabled = true
        root.findViewById<WebView>(R.id.webViewHelp).settings.loadsImagesAutomatically = true
        root.findViewById<WebView>(R.id.webViewHelp).settings.useWideViewPort = true
        root.findViewById<WebView>(R.id.webViewHelp).settings.loadWithOverviewMode = true
        root.findViewById<WebView>(R.id.webViewHelp).isScrollbarFadingEnabled = false
        root.findViewById<WebView>(R.id.webViewHelp).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Passing true also removes cached disk files, so the help page is fetched anew each time
        // the view is created.
        root.findViewById<WebView>(R.id.webViewHelp).clearCache(true)
        root.findViewById<WebView>(R.id.webViewHelp).webViewClient = object : WebViewClient() {
            // Non-network links (mailto:, tel:, ...) are handed to another app if one can handle them
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load http and https links itself.
                if (URLUtil.isNetworkUrl(url)) {
                    return false
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Skipped when the fragment has no activity or no app resolves the intent; the
                // link is still consumed by returning true.
                if (activity?.let { intent.resolveActivity(it.packageManager) } != null) {
                    startActivity(intent)
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                root.findViewById<ProgressBar>(R.id.webViewLoadProgressBar).gone()
            }
        }
        root.findViewById<WebView>(R.id.webViewHelp).loadUrl(getString(R.string.help_url))
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement IWebViewListener.
        listener = context as IWebViewListener
    }

    override fun onDetach() {
        super.onDetach()
        // Every detach reports done, whatever caused it.
        listener.onDoneClick()
        (activity as MainActivity).findViewById<View>(R.id.bottomNavTabLayout).show()
    }
}
