/*
 * Shows a full-screen welcome dialog for the gear drop contest. Its button and image open the
 * contest web page and then dismiss the dialog. On creation it fetches that page on an IO
 * coroutine with Jsoup, reads the og:image meta tag and assigns the result to thumbnailImageUrl.
 * That property's setter sends all view work through Listener.onUiThread. There Glide loads the
 * thumbnail into ivYouTubeLogo, and thumbnailRequestListener swaps the progress spinner for the
 * play button, or shows the static logo if the load fails.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.gone
import com.mobile.basemap.openLink
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.utils.LogUtil
import kotlinx.android.synthetic.main.fragment_gear_drop_welcome_dialog.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class GearDropWelcomeDialog(
    context: Context,
    private val listener: Listener
) : Dialog(context, R.style.gear_drop_dialog_full_screen) {

    companion object {
        const val GEAR_DROP_LINK = "https://www.mapmaker.example/geardrop-2.0"
    }

    /**
     * Host callbacks; onUiThread must run the block on the main thread, because the thumbnail
     * setter is called from an IO coroutine.
     */
    interface Listener {
        fun watchVideo(videoId: String, contestMarker: GearDropContestMarkerModel)
        fun onUiThread(runnable: () -> Unit)
    }

    private var thumbnailImageUrl: String? = null
        set(value) {
            listener.onUiThread {
                if (value != null) {
                    Glide.with(context)
                        .load(value)
                        .listener(thumbnailRequestListener)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(ivYouTubeLogo)
                } else {
                    thumbnailProgress.gone()
                    ivYouTubeLogo.setImageDrawable(context.getDrawable(R.drawable.ic_youtube_logo))
                }
            }
            field = value
        }

    private val thumbnailRequestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            LogUtil.d(e?.message)
            thumbnailProgress.gone()
            ivYouTubeLogo.setImageDrawable(context.getDrawable(R.drawable.ic_youtube_logo))
            // Returning false lets Glide go on with its default failure handling on the target
            // after the fallback logo has been set here.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            thumbnailProgress.gone()
            ivPlayButton.show()
            // Returning false lets Glide put the loaded drawable into ivYouTubeLogo itself; this
            // callback only hides the spinner and shows the play button.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_gear_drop_welcome_dialog)

        findViewById<TextView>(R.id.tvMayberLater).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.btnWatchNow).setOnClickListener {
            context.openLink(GEAR_DROP_LINK)
            dismiss()
        }

        ivYouTubeLogo.setSafeOnClickListener {
            context.openLink(GEAR_DROP_LINK)
            dismiss()
        }

        // Called after setContentView, so the synthetic view references that the setter touches
        // are already inflated.
        getThumbnailFromWebsite()
    }

    private fun getThumbnailFromWebsite() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val doc: Document = Jsoup.connect(GEAR_DROP_LINK).get()
                val metas: Elements = doc.select("meta[property=\"og:image\"]")

                // The url is set only when the page has exactly one og:image tag; zero or several
                // matches leave the property untouched.
                if (metas.size == 1) {
                    val node: Element = metas[0]
                    thumbnailImageUrl = node.attr("content")
                }

            } catch (e: Exception) {
                // Any network or parse error sets the url to null, which makes the setter fall
                // back to the static logo.
                e.printStackTrace()
                thumbnailImageUrl = null
            }
        }
    }
}
