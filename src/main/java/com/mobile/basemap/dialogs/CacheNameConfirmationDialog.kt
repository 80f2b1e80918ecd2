/*
 * Prompts for a name for an offline map cache and returns the named cache to a listener. A factory
 * puts either a plain default name or a parcelled CachedBasemap into the arguments, and
 * onViewCreated uses it to prefill the text field. onAttach resolves the listener from the target
 * fragment, or else from the host context. onClick writes the edited name into the cache before
 * reporting it, so only the parcelled route ever reaches the listener.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.libs.datamodel.CachedBasemap

class CacheNameConfirmationDialog : DialogFragment(), View.OnClickListener {

    interface Listener {
        fun onConfirmedCachedSave(
            mapBoundary: CachedBasemap,
            sizeBytes: Long,
            maxRasterCacheZoom: Int
        )
    }

    private var cacheSizeBytes = 0L
    /**
     * Set only from the parcelled argument; it stays null for dialogs built from a name string,
     * which makes onClick skip the listener.
     */
    private var mCachedMap: CachedBasemap? = null

    private var mListener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.save_map_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnSaveMap).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.select_an_offline_cache)
        requireView().findViewById<ImageView>(R.id.ivCancel).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.btnDiscardMap).visibility = View.GONE

        val mapName = arguments?.getString(ARG_CACHE_NAME)
        // A null name, whether the key is absent or null was passed to the string factory, falls
        // back to the parcelled cache; with neither, the field stays empty.
        if (mapName == null) {
            mCachedMap = arguments?.getParcelable(ARG_OFFLINE_CACHE)
            requireView().findViewById<EditText>(R.id.etMapName).setText(mCachedMap?.name)
        } else {
            requireView().findViewById<EditText>(R.id.etMapName).setText(mapName)
        }

        // Puts the cursor after the prefilled text, e.g. at index 7 for a 7-letter name.
        requireView().findViewById<EditText>(R.id.etMapName).setSelection(
            requireView().findViewById<EditText>(R.id.etMapName).length()
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The target fragment wins; if it is set but does not implement Listener this cast throws,
        // and with no target the context must implement Listener or the next cast throws.
        mListener = targetFragment as Listener?

        if (mListener == null) {
            mListener = context as Listener
        }
    }

    override fun onClick(v: View) {
        mCachedMap?.run {
            // The edited text is applied before the listener is called, so it receives the final
            // name together with the cache's own maxZoom.
            name(requireView().findViewById<EditText>(R.id.etMapName).text.toString())
            mListener?.onConfirmedCachedSave(this, cacheSizeBytes, maxZoom)
        }

        // Runs in every case, so a dialog without a cache simply closes.
        dialog?.dismiss()
    }

    companion object {
        const val TAG = "CacheNameConfirmationDialog"

        private const val ARG_CACHE_NAME = "arg_cache_name"
        private const val ARG_OFFLINE_CACHE = "arg_offline_cache"

        fun newInstance(defaultMapName: String?): CacheNameConfirmationDialog {

            return CacheNameConfirmationDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_CACHE_NAME, defaultMapName)
                }
            }
        }

        fun newInstance(cachedBasemap: CachedBasemap?): CacheNameConfirmationDialog {
            return CacheNameConfirmationDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_OFFLINE_CACHE, cachedBasemap)
                }
            }
        }
    }
}
