/*
 * Presents a small options dialog that forwards share, edit and delete choices to its target
 * fragment, for either an activity log or a comment. Both objects arrive as parcelables in the
 * arguments built by newInstance. A non-null comment switches the dialog into comment mode, which
 * hides the share row and routes edit and delete to the comment variants of
 * PersonalLogOptionsListener. The listener is read from targetFragment in onAttach, so the caller
 * must set that target before the dialog attaches.
 */
package com.mobile.basemap.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment

class PersonalLogOptionsFragment : DialogFragment(), View.OnClickListener {
    interface PersonalLogOptionsListener {
        fun onSharePhoto()
        fun onShareMarker()
        fun onShareTrack()

        fun launchConfirmationDeleteDialog()
        fun launchConfirmationDeleteCommentDialog()

        fun showEditLogFragment()
        fun showEditCommentFragment()
    }

    private var mActivityLog: ActivityLog? = null
    private var mComment: Comment? = null
    private var personalLogOptionsFragmentListener: PersonalLogOptionsListener? = null

    /**
     * Comment mode depends only on a comment being present; a log passed alongside it is then
     * ignored by share, edit and delete.
     */
    private val isUsedForComment: Boolean
        get() = mComment != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Keys that are absent or stored as null yield null here, which leaves the dialog in
            // log mode.
            mActivityLog = requireArguments().getParcelable(ARG_PERSONAL_ACTIVITY_LOG)
            mComment = requireArguments().getParcelable(ARG_PERSONAL_ACTIVITY_LOG_COMMENT)
        }

        // The style must be set before onCreateDialog builds the dialog, which is why it is
        // applied in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.privacy_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(
            R.layout.fragment_personal_log_options,
            container, false
        )
        // Hiding the row with GONE also keeps its click listener, set below, from firing in
        // comment mode.
        if (isUsedForComment) {
            rootView.findViewById<View>(R.id.divider1).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rlShare).visibility = View.GONE
        }
        rootView.findViewById<RelativeLayout>(R.id.rlShare)
            .setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.rlEdit).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.rlDelete)
            .setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.ivCloseDialog)
            .setOnClickListener(this)

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A missing target gives null and every listener call becomes a no-op; a target that does
        // not implement the interface makes this cast throw ClassCastException.
        personalLogOptionsFragmentListener = targetFragment as PersonalLogOptionsListener?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requesting no title must happen before the dialog's content is installed, so it is done
        // right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivCloseDialog -> dismiss()
            // Only share closes the dialog itself; edit and delete just notify the listener and
            // leave the dialog open.
            R.id.rlShare -> {
                shareObject()
                dismiss()
            }
            R.id.rlEdit -> editObject()
            R.id.rlDelete -> deleteObject()
        }
    }

    private fun deleteObject() {
        if (isUsedForComment) {
            personalLogOptionsFragmentListener?.launchConfirmationDeleteCommentDialog()
        } else {
            personalLogOptionsFragmentListener?.launchConfirmationDeleteDialog()
        }
    }

    private fun editObject() {
        if (isUsedForComment) {
            personalLogOptionsFragmentListener?.showEditCommentFragment()
        } else {
            personalLogOptionsFragmentListener?.showEditLogFragment()
        }
    }

    private fun shareObject() {
        if (!isUsedForComment) {
            // Log types 1, 2 and 3 map to photo, marker and track; any other type, or a null log,
            // sends nothing. For example, a log whose getLogType() is 2 calls onShareMarker.
            when (mActivityLog?.getLogType()) {
                1 -> {
                    personalLogOptionsFragmentListener?.onSharePhoto()
                }
                2 -> {
                    personalLogOptionsFragmentListener?.onShareMarker()
                }
                3 -> {
                    personalLogOptionsFragmentListener?.onShareTrack()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }


    companion object {
        const val TAG = "PersonalLogOptionsFragment"
        private const val ARG_PERSONAL_ACTIVITY_LOG = "personal_activity_log"
        private const val ARG_PERSONAL_ACTIVITY_LOG_COMMENT = "personal_activity_comment"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param activityLog the log the options apply to.
         * @param comment the comment the options apply to, if any.
         * @return A new instance of fragment PersonalLogOptionsFragment.
         */
        @JvmOverloads
        fun newInstance(activityLog: ActivityLog?,
                        comment: Comment? = null): PersonalLogOptionsFragment {
            // Both values go into the bundle even when null, so the one-argument overload produced
            // by @JvmOverloads yields a dialog in log mode.
            val fragment = PersonalLogOptionsFragment()
            val args = Bundle()
            args.putParcelable(ARG_PERSONAL_ACTIVITY_LOG, activityLog)
            args.putParcelable(ARG_PERSONAL_ACTIVITY_LOG_COMMENT, comment)
            fragment.arguments = args
            return fragment
        }
    }

}
