/*
 * Shows an offline-maps splash screen whose controls close it, hand off to cache creation or open
 * a learn-more page, while a repeating two-second timer swaps two icons between plain and green
 * drawables. The host context supplies a Listener when the fragment attaches. That listener is
 * told to set up on attach and to tear down on detach, and goToCreation carries the user's choice
 * from the next button into the teardown call. The timer subscription lives in compositeDisposable
 * and is cleared on detach, so ticks stop once the fragment leaves its activity.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.listeners.OfflineMapsFragmentListener
import com.mobile.basemap.openLink
import com.mobile.basemap.setSafeOnClickListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class OfflineMapsFragment : Fragment(), View.OnClickListener {
    interface Listener {
        fun startCacheCreationFragment()
        fun onSetupOfflineMapsFragment()
        fun tearDownOfflineMapsFragment(goToCreation: Boolean)
        fun startSubscriptionsActivity()
    }

    /**
     * Null until onAttach; every use goes through ?. so calls made while it is unset are skipped.
     */
    private var mListener: Listener? = null

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Whether the icons currently show the green drawables; flipped on every timer tick.
     */
    private var mHighlighted: Boolean = false
    /**
     * Stays false unless the next button is pressed, and is passed to tearDownOfflineMapsFragment
     * so the host can tell leaving for cache creation from a plain dismissal.
     */
    private var goToCreation: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offline_cache_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val headerImage = requireView().findViewById<ImageView>(R.id.fragment_offline_cache_splash_header_image)
        headerImage.setSafeOnClickListener {
            (activity as? MainActivity)?.fragmentManager?.popBackStack()
        }

        val nextButton = requireView().findViewById<Button>(R.id.fragment_offline_cache_button_next)
        nextButton.setSafeOnClickListener {
            // Set before popping so the flag is already true whenever onDetach runs, however the
            // pop is scheduled.
            goToCreation = true
            (activity as? MainActivity)?.fragmentManager?.popBackStack()
            mListener?.startCacheCreationFragment()
        }

        val learnMoreButton =
            requireView().findViewById<Button>(R.id.fragment_offline_cache_button_learn)
        learnMoreButton.setSafeOnClickListener {
            // context is null once the fragment is detached, so a late tap opens nothing.
            context?.let {
                it.openLink(OFFLINE_CACHE_LEARN_LINK)
            }
        }

        // Alternates the phone and satellite icons between plain and green every two seconds
        compositeDisposable.add(
            Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // repeat re-subscribes to the two-second timer after each emission, giving one
                    // tick every two seconds, and each tick is delivered on the main thread
                    // because it touches views. Starting from false, the first tick (at 2 s) shows
                    // the green pair and sets the flag true, the second (at 4 s) restores the
                    // plain pair, and so on.
                    context?.let {
                        if (mHighlighted) {
                            requireView().findViewById<ImageView>(
                                R.id.fragment_offline_cache_phone_icon
                            )
                                .setImageDrawable(ContextCompat.getDrawable(it, R.drawable.phone_icon))
                            requireView().findViewById<ImageView>(
                                R.id.fragment_offline_cache_satellite_icon
                            )
                                .setImageDrawable(ContextCompat.getDrawable(it, R.drawable.satellite_icon))
                        } else {
                            requireView().findViewById<ImageView>(
                                R.id.fragment_offline_cache_phone_icon
                            )
                                .setImageDrawable(ContextCompat.getDrawable(it, R.drawable.phone_icon_green))
                            requireView().findViewById<ImageView>(
                                R.id.fragment_offline_cache_satellite_icon
                            )
                                .setImageDrawable(ContextCompat.getDrawable(it, R.drawable.satellite_icon_green))
                        }
                    }

                    // Flipped outside the context check, so it toggles even on a tick that drew
                    // nothing.
                    mHighlighted = !mHighlighted
                }, { e ->
                    e.printStackTrace()
                })
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement IFragmentListenerProvider, otherwise this cast throws;
        // the listener is looked up by TAG.
        mListener = (context as IFragmentListenerProvider).getFragmentListener(TAG, OfflineMapsFragmentListener::class.java)
        mListener?.onSetupOfflineMapsFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer touches this view, so it ends with it; onViewCreated starts a new one.
        compositeDisposable.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // clear disposes the timer but keeps the container usable, so a later onViewCreated can
        // add a fresh subscription.
        compositeDisposable.clear()
        mListener?.tearDownOfflineMapsFragment(goToCreation)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup is requested again here only when restoring from saved state; a fresh creation
        // relies on the call in onAttach.
        if (savedInstanceState != null) {
            mListener?.onSetupOfflineMapsFragment()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_offline_cache_splash_header_image -> {
                (activity as? MainActivity)?.fragmentManager?.popBackStack()
            }
        }
    }

    companion object {
        const val TAG = "OfflineMapsFragment"
        const val OFFLINE_CACHE_LEARN_LINK = "https://youtu.be/msu7p1ebUHM"

        @JvmStatic
        fun newInstance(): OfflineMapsFragment {
            return OfflineMapsFragment()
        }
    }

}
