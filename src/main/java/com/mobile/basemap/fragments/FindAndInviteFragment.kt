/*
 * Presents three tappable rows for finding and inviting people. Two of them forward to the host
 * activity through Listener, and the third opens the system share chooser with a prefilled
 * invitation text. The host must implement Listener because onAttach casts the context directly.
 * Clicks are wired in onViewCreated, with this fragment as the single OnClickListener that
 * dispatches by view ID.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.mobile.basemap.R

class FindAndInviteFragment : Fragment(), View.OnClickListener {
    /**
     * onClick Listener
     */
    private var mListener: Listener? = null

    /**
     * onCreateView()
     * @param inflater : LayoutInflater
     * @param container : ViewGroup?
     * @param savedInstanceState : Bundle?
     * @return View?  -  the view of the layout
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_and_invite, container, false)
    }

    /**
     * onViewCreated()
     * @param view : View
     * @param savedInstanceState : Bundle?
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.rlImportContacts).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSearchBasemap).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSendEmailOrText).setOnClickListener(this)
    }

    /**
     * onClick() - use to perform all of the components onClick actions
     *
     * @param v : View
     */
    override fun onClick(v: View) {
        // All three rows share this handler, so the view ID decides the action; any other ID does
        // nothing.
        when (v.getId()) {
            R.id.rlImportContacts -> {
                mListener?.onImportContactsClick()
            }
            R.id.rlSearchBasemap -> {
                mListener?.onSearchBasemapClick()
            }
            R.id.rlSendEmailOrText -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
                // The localized invitation template gets the app link as its format argument; if
                // the fragment has no context, the share carries only the subject.
                context?.getString(R.string.invite_to_basemap_messaging)?.let {
                    val shareBody =
                        String.format(it, "https://app.trailview.example")
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                }
                val intent = Intent.createChooser(sharingIntent, "Complete action using")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)

            }
        }
    }

    /**
     * onAttach()
     * @param context : Context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is an unchecked cast, so a host that does not implement Listener fails here with a
        // ClassCastException.
        // inside the friends hub's find-and-invite container the hub listens; elsewhere the host does
        mListener = (parentFragment?.parentFragment as? Listener) ?: context as Listener
    }

    /**
     * onDestroyView()
     */
    override fun onDestroyView() {
        (view?.parent as? ViewGroup)?.removeAllViews()
        // The parent container is emptied of all its children before the base class tears the view
        // down.
        super.onDestroyView()
    }

    /**
     * FindAndInviteFragment onClick listener inplemented and registered in
     * host Activity.
     */
    interface Listener {
        fun onImportContactsClick()
        fun onSearchBasemapClick()
    }

    companion object {
        /**
         * TAG
         */
        const val TAG = "FindAndInviteFragment"

        /**
         * newInstance() - getting instance
         * @return FindAndInviteFragment
         */
        fun newInstance(): FindAndInviteFragment {
            return FindAndInviteFragment()
        }
    }

}
