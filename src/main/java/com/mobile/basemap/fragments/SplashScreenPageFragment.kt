package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

/**
 * Argument key, visible only inside this file.
 */
private const val ARG_IMAGE_SRC = "arg_image_src"

/**
 * One page of the splash pager on the first screen: a full-size image given by its drawable id.
 */
class SplashScreenPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ImageView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
            arguments?.getInt(ARG_IMAGE_SRC)?.takeIf { it != 0 }?.let { setImageResource(it) }
        }
    }

    companion object {
        fun newInstance(imageSrc: Int): SplashScreenPageFragment {
            return SplashScreenPageFragment().apply {
                arguments = Bundle().apply { putInt(ARG_IMAGE_SRC, imageSrc) }
            }
        }
    }
}
