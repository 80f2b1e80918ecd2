/*
 * Asks the user to confirm deleting a named object and calls Listener.onDelete when they agree.
 * newInstance writes the listener, name and system UI flags straight into fields rather than an
 * arguments Bundle. onViewCreated formats the name into the title and applies the flags. onClick
 * dismisses the dialog after either button.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

/**
 * A Dialog fragment to handle delete confirmation
 *
 */
class DeleteConfirmationDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null
    /**
     * Stays at its initial value unless newInstance gets a non-null, non-empty name;
     * delete_alert_msg is formatted with whatever this holds.
     */
    private var nameOfObject = ""
    private var systemVisibility = NO_SYSTEM_VISIBILITY

    interface Listener {
        fun onDelete()
        fun onLocalDeleteCache()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
        // Recreated (rotation, process restore) it has lost the listener and name newInstance
        // handed it, so it could not delete; it closes instead of staying up.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return inflater.inflate(R.layout.delete_app_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.delete_alert_msg, nameOfObject)
        //Apply the requested system UI visibility flags
        if (systemVisibility != NO_SYSTEM_VISIBILITY) view.systemUiVisibility = systemVisibility
    }

    override fun onClick(v: View) {
        // Only btnYes reaches the listener; btnNo just dismisses without any callback.
        if (v.id == R.id.btnYes) {
            mListener?.let { listener ->
                listener.onDelete()
            }
        }
        dialog?.dismiss()
    }

    companion object {
        const val NO_SYSTEM_VISIBILITY = -1
        const val TAG = "DeleteConfirmationDialog"

        /**
         * Delete confirmation dialog instance
         * @param listener - The [Listener]
         * @param nameOfObject - name of the object to be deleted
         * @param systemVisibility
         * @return [DeleteConfirmationDialog] Delete confirmation dialog instance
         */

        @JvmOverloads
        fun newInstance(listener: Listener?, nameOfObject: String?, systemVisibility: Int = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION): DeleteConfirmationDialog {
            // With the default argument, IMMERSIVE_STICKY, FULLSCREEN and HIDE_NAVIGATION are
            // OR-ed into one int. @JvmOverloads also gives Java callers a two-argument overload
            // that uses this default.
            val dialog = DeleteConfirmationDialog()
            dialog.mListener = listener
            dialog.systemVisibility = systemVisibility
            nameOfObject?.let { nameOfObj ->
                if(nameOfObj.isNotEmpty())
                dialog.nameOfObject = nameOfObj
            }
            return dialog
        }
    }
}
