/*
 * Shows a dismissible in-app message dialog built entirely from fragment arguments: an optional
 * image loaded with Glide, a confirm button with an optional label, and an optional target link.
 * The companion factory writes only the non-null values into the arguments bundle, and the getters
 * read them back on every access, so the values survive fragment recreation. onCreate injects the
 * API before any click can report the message id. A confirm click reports the id in the
 * background, opens the target, then dismisses; onResume sizes the window.
 */
package com.mobile.basemap.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.openLink
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.api.interfaces.BasemapAPI

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppMessageFragmentDialog: DialogFragment(R.layout.dialog_app_message) {

    /**
     * Set in onCreate only when the application context is a BaseMap with a network component.
     */
    @Inject internal lateinit var basemapApi: BasemapAPI

    /**
     * Read from the arguments on every access rather than cached in a field.
     */
    val msgId: Int?
        get() = arguments?.takeIf { it.containsKey(keyMsgId) }?.getInt(keyMsgId)
    private val imgUrl: String?
        get() = arguments?.getString(keyImgUrl)
    private val targetUrl: String?
        get() = arguments?.getString(keyTargetUrl)
    private val positiveBtnText: String?
        get() = arguments?.getString(keyPositiveBtnText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireContext().applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.app_message_button_close)
                .setOnClickListener { dismiss() }

        // With no URL given, nothing is loaded and the image view keeps whatever the layout
        // defines.
        this.imgUrl?.let { imgUrl ->
            Glide.with(this)
                .load(imgUrl)
                .fitCenter()
                .into(requireView().findViewById<AppCompatImageView>(R.id.app_message_image))
        }

        val button = requireView().findViewById<Button>(R.id.app_message_button_confirm)

        button.setSafeOnClickListener {
            // The report runs on the IO dispatcher so the network call stays off the main thread;
            // it is not tied to this fragment's lifecycle, so it continues after the dismiss
            // below.
            GlobalScope.launch(Dispatchers.IO) {
                msgId?.let {
                    basemapApi.onAppMessageClick(it)
                }
            }
            targetUrl?.let {
                val uri = Uri.parse(it)
                // Content URIs open through an explicit VIEW intent restricted to the named
                // package; any other scheme, such as an https link, goes through openLink instead.
                if (uri.scheme == "content") {
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        setPackage("com.mobile.basemap")
                    }
                    requireContext().startActivity(intent)
                }else{
                    requireContext().openLink(it, true)
                }
            }
            dismiss()
        }

        // Without a given label the button keeps the text from the layout.
        positiveBtnText?.let { button.text = it }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_white_dialog_rounded_15)

        // The attributes are edited in place and then assigned back to the window, because
        // assigning them is what applies the full-width, content-height size.
        dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = this
        }
    }

    companion object {

        private val keyMsgId = "msg_id"
        private val keyImgUrl = "img_url"
        private val keyTargetUrl = "targetUrl"
        private val keyPositiveBtnText = "positive_btn_text"

        val TAG = AppMessageFragmentDialog::class.java.simpleName

        @JvmStatic
        fun instance(msgId: Int?, imgUrl: String?, targetUrl: String?, positiveBtnText: String?) : AppMessageFragmentDialog = AppMessageFragmentDialog()
                .apply {
                    // Null parameters are left out of the bundle, so the matching getter returns
                    // null later.
                    arguments = Bundle().apply {
                        msgId?.let {
                            putInt(keyMsgId, it)
                        }
                        imgUrl?.let {
                            putString(keyImgUrl, it)
                        }
                        targetUrl?.let {
                            putString(keyTargetUrl, it)
                        }
                        positiveBtnText?.let {
                            putString(keyPositiveBtnText, it)
                        }
                    }
                }
    }
}
