/*
 * Offers a cancel button and a button that opens a fixed account URL in the Play Store app for
 * managing subscriptions. onViewCreated wires both buttons to onClick. onClick either dismisses or
 * launches an ACTION_VIEW intent pinned to the Play Store package, and falls back to
 * BaseMapToast.makeText when no activity can handle that intent.
 */
package com.mobile.basemap.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.utils.BaseMapToast

class SubscriptionsDialog : DialogFragment(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL keeps the dialog's title area; the confirmation dialogs here use
        // STYLE_NO_TITLE instead.
        setStyle(STYLE_NORMAL, R.style.basemap_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_subscriptions_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> {
                dismiss()
            }

            R.id.btnLogin -> {
                try
                {
                    val subscriptionsIntent = Intent(Intent.ACTION_VIEW)
                    subscriptionsIntent.data = Uri.parse("https://play.google.com/store/account")
                    // setPackage restricts resolution to the Play Store app. A device without that
                    // app throws ActivityNotFoundException instead of resolving the URL elsewhere.
                    subscriptionsIntent.setPackage("com.android.vending");
                    startActivity(subscriptionsIntent);
                }
                catch( ex:ActivityNotFoundException)
                {
                    //play is not available
                    if(context != null){
                        // context is null once the fragment is detached, so the message is only
                        // built while the fragment is still attached.
                        BaseMapToast.makeText(context,"Google play app is not available!", Toast.LENGTH_LONG)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * No arguments are needed, so every instance starts out the same.
         */
        fun newInstance() = SubscriptionsDialog()
    }
}
