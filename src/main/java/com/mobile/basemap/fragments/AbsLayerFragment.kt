/*
 * Base for fragments that show layers loaded by a LayerLoader, with a progress bar shown while
 * loading is in progress. onCreateView shows the bar and marks layers as loading. The loader
 * callback then hands the payload to the subclass's onLayersLoaded, clears the layer flag, hides
 * the bar and destroys the loader. The bar stays up while either the layers flag or the vendors
 * flag is set, so code that sets mLoadingVendors must clear it and call showProgress(false)
 * itself.
 */
package com.mobile.basemap.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.LayerFragmentPayload
import com.mobile.basemap.loaders.LayerLoader

abstract class AbsLayerFragment : BaseLayerFragment(), LoaderManager.LoaderCallbacks<LayerFragmentPayload> {

    private var mProgress: ProgressBar? = null
    /**
     * Both flags gate hiding in showProgress, and the bar hides only once both are false.
     */
    var mLoadingVendors: Boolean = false
    var mLoadingLayers: Boolean = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        mProgress = container?.findViewById<View>(R.id.pb_loading_layers) as? ProgressBar

        if (mProgress == null) {
            throw IllegalArgumentException(AbsLayerFragment::class.java.name+" must have a progress dialog")
        }

        showProgress(true)

        mLoadingLayers = true

        return view
    }

    /**
     * Returns early when the fragment is detached, since reading resources needs an attached
     * fragment.
     */
    fun showProgress(show: Boolean) {
        if (!isAdded) {
            return
        }
        // If we are still loading either layers or vendors return out.
        if (!show && (mLoadingLayers || mLoadingVendors)) {
            return
        }

        // Visibility is set before the fade so the bar is visible while it fades in. The end
        // listener applies the final value again after the animation.
        val duration = resources.getInteger(android.R.integer.config_shortAnimTime)
        mProgress?.visibility = if (show) View.VISIBLE else View.GONE

        // Fade the progress bar in or out and set its final visibility
        // once the animation ends.

        mProgress?.animate()?.setDuration(duration.toLong())?.alpha(if (show) 1f else 0f)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mProgress?.visibility = if (show) View.VISIBLE
                    else View.GONE
                }
            })
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LayerFragmentPayload> {
        // A null args bundle gives a null parent node id. If the bundle exists but lacks the key,
        // getInt yields 0.
        val parentNodeId: Int? = args?.getInt(EXTRA_LAYER_NODE_ID)
        return LayerLoader(this.context!!, parentNodeId)
    }

    /**
     * The layer flag is cleared only after the payload is handed off. showProgress(false) then
     * hides the bar unless vendors are still loading.
     */
    override fun onLoadFinished(loader: Loader<LayerFragmentPayload>, layerFragmentPayload: LayerFragmentPayload) {
        onLayersLoaded(layerFragmentPayload)

        mLoadingLayers = false
        if (isAdded) {
            showProgress(false)
        }

        // Destroys the loader registered under LAYER_LOADER_ID through the activity's loader
        // manager once its result is delivered.
        this.activity?.supportLoaderManager?.destroyLoader(LAYER_LOADER_ID)
    }

    abstract fun onLayersLoaded(layerNode: LayerFragmentPayload?)

    override fun onLoaderReset(loader: Loader<LayerFragmentPayload>) {}

    companion object {
        const val EXTRA_LAYER_NODE_ID = "arg_layer_node"
        const val LAYER_LOADER_ID = 0
    }
}
