/*
 * Shows one ImageModel's image full screen. newInstance stores the model as a parcelable argument,
 * onCreate reads it back, and onViewCreated loads its imageUrl into the large ImageView with
 * Glide, using disk caching and no fade animation. The ImageView gets a fixed transition name so a
 * shared-element transition can match it.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.ImageModel

/**
 * Fragment that shows a single photo full screen.
 */
class FullScreenPhotoFragment : Fragment() {

    /**
     * Null when the fragment was created without arguments; the image then stays empty.
     */
    private var mImageModel: ImageModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mImageModel = arguments!!.getParcelable(FullScreenPhotoFragment.ARG_PHOTO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fullscreen_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the null check, so the transition name is there even when there is no image.
        ViewCompat.setTransitionName(requireView().findViewById<ImageView>(R.id.ivLarge), "photo_details")

        if (mImageModel == null) {
            return
        }

        // Skipped when the fragment has no activity, since Glide.with is called on the activity.
        activity?.let {
            Glide.with(it)
                    .load(mImageModel!!.imageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
                    .into(requireView().findViewById<ImageView>(R.id.ivLarge))
        }
    }

    companion object {
        private const val ARG_PHOTO = "arg_photo"

        /**
         * Passing the model through arguments lets it be read back when the fragment is recreated.
         */
        fun newInstance(imageModel: ImageModel): FullScreenPhotoFragment {
            val fragment = FullScreenPhotoFragment()

            val args = Bundle()
            args.putParcelable(FullScreenPhotoFragment.ARG_PHOTO, imageModel)
            fragment.arguments = args
            return fragment
        }
    }
}
