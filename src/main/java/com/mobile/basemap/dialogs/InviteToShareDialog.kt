/*
 * Shows a simple informational dialog in the basemap dialog style, whose only action is an OK
 * control that dismisses it.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class InviteToShareDialog : DialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Takes no arguments, so the fragment carries no state that needs restoring when it is
         * recreated.
         */
        fun newInstance(): InviteToShareDialog {
            return InviteToShareDialog()
        }
    }


    //region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.basemap_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_to_share_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The OK control is a RelativeLayout, so the click listener is attached to it rather than
        // to a Button, and its clicks go through this fragment's onClick.
        requireView().findViewById<RelativeLayout>(R.id.btnOk).setOnClickListener(this)
    }

    //endregion

    //region Listener

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnOk -> {
                dismiss()
            }
        }
    }

    //endregion

}
