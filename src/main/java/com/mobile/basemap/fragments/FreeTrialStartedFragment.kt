/*
 * Shows a dialog saying a free trial has started, with one button that tells the host to move on
 * and then closes the dialog. The host must implement Listener: onAttach captures it, and the
 * button handler set up in onViewCreated calls it.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class FreeTrialStartedFragment : DialogFragment() {

    interface Listener {
        fun onNextFreeTrialStarted()
    }

    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.privacy_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnNext = getView()!!.findViewById<Button>(R.id.btnNextScreen)
        btnNext.setOnClickListener {
            listener?.onNextFreeTrialStarted()
            // Dismisses after notifying; the call is skipped if no listener was stored.
            this.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_free_trial_started, container, false)
    }

    override fun onAttach(context: Context) {
        // The unchecked cast throws ClassCastException when the host does not implement Listener,
        // so attaching to any other context fails.
        listener = context as Listener

        super.onAttach(context)
    }

    companion object {
        const val TAG = "FreeTrialStartedFragment"
        fun newInstance() = FreeTrialStartedFragment()
    }
}
