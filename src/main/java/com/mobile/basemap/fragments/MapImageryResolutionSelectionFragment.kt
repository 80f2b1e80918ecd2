/*
 * Lets the user pick a map imagery resolution from two tappable layouts and reports the choice to
 * the host activity as a CacheSize. onAttach rejects any host that does not implement Listener.
 * onClick defers the callback by 100 ms on a Handler and reads mListener only when the delay ends.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.CacheSize

class MapImageryResolutionSelectionFragment : Fragment(), View.OnClickListener {
    /**
     * Nulled in onDetach, so a selection whose delay ends after detach is dropped.
     */
    private var mListener: Listener? = null

    interface Listener {
        fun onImageryTypeSelected(cacheSize: CacheSize)
    }

    companion object {
        const val TAG = "MapImageryResolutionSelectionFragment"

        fun newInstance() = MapImageryResolutionSelectionFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_map_imagery_res_selection, container, false)

        // Both layouts share this fragment as their click listener; onClick tells them apart by
        // view id.
        rootView.findViewById<View>(R.id.lytLowRes).setOnClickListener(this)
        rootView.findViewById<View>(R.id.lytHighRes).setOnClickListener(this)
        return rootView
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            mListener = context
        } else {
            // Fails attachment at once, with the offending context in the message.
            throw RuntimeException("$context must implement Listener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(v: View) {
       when(v.id) {
           R.id.lytHighRes -> {
               // Handler() binds to the looper of the thread handling the click, so the callback
               // runs there after 100 ms; each tap posts its own runnable, so two quick taps
               // notify the host twice.
               Handler().postDelayed({
                   // The high-resolution layout reports CacheSize(0) and the low-resolution layout
                   // reports CacheSize(2).
                   mListener?.onImageryTypeSelected(CacheSize(0))
               }, 100)

           }
           R.id.lytLowRes -> {
               Handler().postDelayed({
                   mListener?.onImageryTypeSelected(CacheSize(2))
               }, 100)
           }
       }
    }
}
