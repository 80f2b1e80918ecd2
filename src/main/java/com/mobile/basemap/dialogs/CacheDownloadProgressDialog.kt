/*
 * Shows the progress of an offline basemap tile download in a dialog and lets the user cancel it,
 * go offline or start another map. Tile broadcasts reach a receiver that is registered only while
 * the dialog is resumed. Each broadcast updates the bytes downloaded, the percentage and an
 * estimate of the time remaining. A completion broadcast, or one recorded in the data model while
 * the dialog was paused, swaps the progress views for the completion layout. Button actions go to
 * a Listener found in onAttach.
 */
package com.mobile.basemap.dialogs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.BaseMapToast
import java.util.Locale
import javax.inject.Inject

class CacheDownloadProgressDialog : DialogFragment() {

    /**
     * Used to split the remaining-seconds estimate into hours and minutes.
     */
    private val hourInSeconds = 3600.0

    /**
     * Injected in onCreate; onResume reads its cacheCompleted value, so injection must come first.
     */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Resolved in onAttach; if neither candidate implements Listener, the buttons only dismiss the
     * dialog.
     */
    private var mListener: Listener? = null
    private lateinit var mRootView: View
    /**
     * Total expected size, read from arguments; each progress fraction is multiplied by it to get
     * the bytes downloaded.
     */
    private var mCacheSizeBytes: Long = 0
    private lateinit var mCacheSize: String
    /**
     * Set from arguments, then replaced by the map from a completion broadcast or the data model;
     * the cancel paths pass it to the listener.
     */
    private lateinit var mCachedBaseMap: CachedBasemap

    /**
     * Start of the current estimation window in elapsedRealtime milliseconds; stays null until the
     * first progress broadcast.
     */
    private var mProgressMeasureStartDate: Long? = null
    /**
     * Progress fraction (0 to 1) recorded when the current estimation window began.
     */
    private var mProgressMeasurePercents: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as BaseMap).netComponent?.inject(this)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basemap_dialog_white)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.cache_progress_dialog, container, false)

        // Filled by newInstance; the cached map is assigned only if the parcelable has the
        // expected type.
        arguments?.apply {
            mCacheSizeBytes = getLong(EXTRA_CACHE_SIZE)
            (getParcelable(ARG_OFFLINE_CACHE) as? CachedBasemap)?.let {
                mCachedBaseMap = it
            }
        }
        // Formatted once here and reused in every progress update.
        mCacheSize = FileUtil.bytesToHuman(mCacheSizeBytes)!!

        val btnCreateAnother = mRootView.findViewById<TextView>(R.id.tvCreateAnotherOfflineMap)
        btnCreateAnother.setSafeOnClickListener {
            dialog?.dismiss()
            mListener?.showCacheTypeSelection()
        }
        // The downloaded-size slot stays empty until the first progress broadcast fills it in.
        mRootView.findViewById<TextView>(R.id.tvSizeOfCacheAndProgress).text = String.format(Locale.US, getString(R.string.available_storage_formatted), "", mCacheSize)
        mRootView.findViewById<TextView>(R.id.tvTimeRemaining).text = ""

        val btnCancel = mRootView.findViewById<Button>(R.id.btnCancel)
        btnCancel.setSafeOnClickListener {
            dialog?.dismiss()
            mListener?.onCancelTileDownloadClick(mCachedBaseMap)
        }

        val btnGoOffline = mRootView.findViewById<Button>(R.id.btnGoOffline)
        btnGoOffline.setSafeOnClickListener {
            dialog?.dismiss()
            mListener?.onOfflineCacheClick()
        }

        val btnOk = mRootView.findViewById<Button>(R.id.btnOk)
        btnOk.setSafeOnClickListener {
            dialog?.dismiss()
        }

        // Taps outside the dialog don't dismiss it during the download; setCompleted turns this
        // back on.
        dialog?.setCanceledOnTouchOutside(false)

        return mRootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A target fragment is preferred, and the hosting context is the fallback.
        mListener = targetFragment as? Listener
        if (mListener == null) {
            mListener = context as? Listener
        }
    }

    override fun onResume() {
        super.onResume()
        // Progress, completion and failure all go to the one receiver, which branches on the
        // action.
        val filter = IntentFilter("com.mobile.basemap.libs.services.action.TILE_PROGRESS").apply {
            addAction("com.mobile.basemap.libs.services.action.TILE_COMPLETE")
            addAction("com.mobile.basemap.libs.services.action.TILE_FAILED")
        }

        activity?.let {
            // Not exported, so only broadcasts from this app are delivered.
            ContextCompat.registerReceiver(it, mTileProgressReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        // A download that finished while the receiver was unregistered is recorded in the data
        // model and shown here.
        mDataModel.cacheCompleted?.let {
            mCachedBaseMap = it
            setCompleted()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume.
        activity!!.unregisterReceiver(mTileProgressReceiver)
    }

    //-------------------------------------------------------------//

    private fun setCompleted() {
        // Hides the progress bar, sizes and time remaining and shows the completion layout.
        // Clearing the data model flag at the end keeps the next onResume from showing the same
        // completion again.
        view!!.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.download_complete)
        view!!.findViewById<ProgressBar>(R.id.pbCache).progress = 100
        view!!.findViewById<LinearLayout>(R.id.lytInProgress).visibility = View.GONE
        view!!.findViewById<ProgressBar>(R.id.pbCache).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvSizeOfCacheAndProgress).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvTimeRemaining).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.lytComplete).visibility = View.VISIBLE
        dialog?.setCanceledOnTouchOutside(true)
        mDataModel.setCacheComplete(null)
    }

    //-------------------------------------------------------------//

    interface Listener {
        fun onCancelTileDownloadClick(offlineCacheId: CachedBasemap)
        fun onOfflineCacheClick()
        fun showCacheTypeSelection()
    }

    //-------------------------------------------------------------//

    companion object {

        private const val EXTRA_CACHE_SIZE = "extra_cache_size"
        private const val ARG_OFFLINE_CACHE = "arg_offline_cache"

        const val TAG = "CacheNameConfirmationDialog"

        /**
         * Stores the map and its size in arguments so onCreateView can read them back.
         */
        fun newInstance(offlineCache: CachedBasemap, cacheSizeBytes: Long): CacheDownloadProgressDialog {
            return CacheDownloadProgressDialog().apply {
                val args = Bundle()

                args.putParcelable(ARG_OFFLINE_CACHE, offlineCache)
                args.putLong(EXTRA_CACHE_SIZE, cacheSizeBytes)

                arguments = args
            }
        }
    }

    //-------------------------------------------------------------//

    private val mTileProgressReceiver = object : BroadcastReceiver() {
        // Set on completion so that later progress broadcasts don't overwrite the completed title
        // and bar.
        var mCompleted: Boolean = false

        override fun onReceive(context: Context, intent: Intent) {
            // On failure, shows the service's error message or a default text, then dismisses and
            // reports a cancel for the current map.
            if (intent.action == "com.mobile.basemap.libs.services.action.TILE_FAILED") {
                intent.getStringExtra("com.mobile.basemap.libs.services.extra.ERROR_MESSAGE")?.let{
                    BaseMapToast.makeText(context, it, Toast.LENGTH_LONG)
                }?: run {
                    BaseMapToast.makeText(context, "Invalid offline region definition, stopping caching.", Toast.LENGTH_LONG)
                }

                dialog?.dismiss()
                mListener?.onCancelTileDownloadClick(mCachedBaseMap)

            } else {
                // A missing extra, or one with fewer than two entries, is replaced by zeros.
                val tileCounts = intent.getIntArrayExtra("com.mobile.basemap.libs.services.extra.TILE_PROGRESS")?.takeIf { it.size >= 2 } ?: run {
                    intArrayOf(0, 0)
                }

                // Index 0 is the total and index 1 the part done: [200, 50] gives 0.25, so 25% and
                // a quarter of mCacheSizeBytes.
                val progress = tileCounts[1].toDouble() / tileCounts[0]
                val percent = progress * 100
                val downloaded: Long = (mCacheSizeBytes * progress).toLong()
                view!!.findViewById<TextView>(R.id.tvSizeOfCacheAndProgress).text = String.format(Locale.US, getString(R.string.available_storage_formatted), FileUtil.bytesToHuman(downloaded), mCacheSize)

                // The first broadcast only opens the estimation window; there is no estimate yet.
                if (mProgressMeasureStartDate == null) {
                    mProgressMeasureStartDate = SystemClock.elapsedRealtime()
                    mProgressMeasurePercents = progress
                } else {
                    // Calculate remaining time based on progress
                    val timeDiffSec = (SystemClock.elapsedRealtime() - mProgressMeasureStartDate!!) / 1000
                    // Extrapolates the rate over the window: progress 0.1 from 0.0 in 10 s leaves
                    // 0.9 / 0.1 × 10 = 90 s. timeDiffSec uses whole-second integer division.
                    val secondsRemaining = (1 - progress) / (progress - mProgressMeasurePercents) * timeDiffSec

                    // The estimate is shown only when progress has moved within the window and at
                    // least 4 whole seconds have passed; otherwise the previous text stays.
                    if ((progress - mProgressMeasurePercents) > 0 && timeDiffSec > 3) {
                        if (secondsRemaining >= 60) {
                            if (secondsRemaining >= hourInSeconds) {
                                // For 5000 s: 1 hour, 5000 % 3600 = 1400, 1400 / 60 = 23 minutes,
                                // shown as "1h 23m".
                                val hours = (secondsRemaining / hourInSeconds).toInt()
                                val minutes = (secondsRemaining % hourInSeconds).toInt() / 60
                                view!!.findViewById<TextView>(R.id.tvTimeRemaining).text = String.format("%s %dh %dm", getString(R.string.time_remaining), hours , minutes)
                            } else {
                                // Rounds to the nearest minute: 90 s is 1.5, which rounds to 2m.
                                view!!.findViewById<TextView>(R.id.tvTimeRemaining).text = String.format("%s %dm", getString(R.string.time_remaining), Math.round(secondsRemaining / 60).toInt())
                            }
                        } else if(secondsRemaining > 0){
                            view!!.findViewById<TextView>(R.id.tvTimeRemaining).text = String.format("%s < 1m", getString(R.string.time_remaining))
                        } else {
                            view!!.findViewById<TextView>(R.id.tvTimeRemaining).text = String.format("%s 0m", getString(R.string.time_remaining))
                        }
                    }

                    // Restart the measurement window after 18 seconds
                    if (timeDiffSec > 18) {
                        // Restarting the window makes the estimate follow the recent rate, not the
                        // average since the first broadcast.
                        mProgressMeasureStartDate = SystemClock.elapsedRealtime()
                        mProgressMeasurePercents = progress
                    }
                }

                // The time estimate above runs for both progress and completion broadcasts; only
                // progress updates the title and bar.
                if (intent.action == "com.mobile.basemap.libs.services.action.TILE_PROGRESS") {
                    if (mCompleted == false) {
                        view!!.findViewById<TextView>(R.id.tvTitle).text = String.format(getString(R.string.downloading_map), percent)
                        view!!.findViewById<ProgressBar>(R.id.pbCache).progress = percent.toInt()
                    }
                } else if (intent.action == "com.mobile.basemap.libs.services.action.TILE_COMPLETE") {
                    (intent.getParcelableExtra("com.mobile.basemap.libs.services.extra.CACED_BASEMAP") as? CachedBasemap)?.let {
                        // Keeps the map from the arguments if the extra is missing or has another
                        // type.
                        mCachedBaseMap = it
                    }
                    mCompleted = true
                    // Also marks the receiver complete, so later progress broadcasts leave the
                    // completed title and bar alone.
                    setCompleted()
                }
            }
        }
    }
}
