/*
 * Shows the contact-import step of journal setup, choosing a compact or a standard layout by
 * screen height and showing the profile image if there is one. Import opens a confirmation dialog,
 * and answering Yes there leads to the who-to-follow screen. Answering No opens a second dialog,
 * and continuing from it leads to the activities screen. Both dialogs report back through this
 * fragment's Listener callbacks, so skipContacts records which dialog is showing. Either skip link
 * goes straight to the activities screen.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.dialogs.BaseMapConfirmationDialogWhiteStyle
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_import_your_contacts.view.*

class ImportYourContactsFragment : Fragment(), View.OnClickListener,
        BaseMapConfirmationDialogWhiteStyle.Listener {

    // Injected in onCreate so that it is ready before onViewCreated reads the profile.
    @Inject internal lateinit var basemapDataModel: BasemapDataModel

    // The host must implement JournalSetupListener, because the cast in onAttach throws
    // ClassCastException otherwise.
    private var skipToFeedListener: JournalSetupListener? = null
    // Set to false by the import dialog and to true by the second dialog, so that
    // onConfirmationYes knows which one answered.
    private var skipContacts = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val displayMetrics = resources.displayMetrics
        val height = displayMetrics.heightPixels
        // Screens shorter than 1800 pixels, for example 1776, get the compact layout, while a
        // 1920-pixel screen gets the standard one.
        return if (height < 1800) {
                inflater.inflate(R.layout.fragment_import_your_contacts_nexus_5, container, false)
            } else {
                inflater.inflate(R.layout.fragment_import_your_contacts, container, false)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The image is loaded only when a URL is present, with every disk cache strategy enabled.
        activity?.let {
            if (basemapDataModel.profile.imageProfileUrl != null) {
                Glide.with(it)
                        .load(basemapDataModel.profile.imageProfileUrl)
                        .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(this.view!!.ivUserProfileImage)
            }
        }
        // One onClick handles all three views, telling them apart by id.
        this.view!!.btnImportContacts.setOnClickListener(this)
        this.view!!.tvSkipSetup.setOnClickListener(this)
        this.view!!.tvSkip.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        skipToFeedListener = context as JournalSetupListener
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnImportContacts -> launchAccessContactsDialog()
            R.id.tvSkip, R.id.tvSkipSetup -> skipToFeedListener?.launchActivitiesFragment()
        }
    }

    // Yes from the import dialog goes to who-to-follow, and Continue from the second dialog goes
    // to activities.
    override fun onConfirmationYes() {
        if (skipContacts) {
            skipToFeedListener?.launchActivitiesFragment()
        } else {
            skipToFeedListener?.launchWhoToFollowFragment()
        }
    }

    // Answering No on either dialog opens the second dialog.
    override fun onConfirmationNo() {
        launchDontAccessContactsDialog()
    }

    fun launchAccessContactsDialog() {
        activity?.let {
            val dialog = BaseMapConfirmationDialogWhiteStyle.newInstance(4102,
                    getString(R.string.allow_import), "", getString(R.string.deny),
                    getString(R.string.allow))
            // The flag is set before the dialog is shown, so any later callback sees the right
            // value.
            skipContacts = false
            dialog.show(it.supportFragmentManager, "BaseMapConfirmationDialogWhiteStyle")
            // Registers this fragment, which implements the dialog's Listener, as the dialog's
            // target fragment.
            dialog.setTargetFragment(this, 0)
        }
    }

    fun launchDontAccessContactsDialog() {
        activity?.let {
            val dialog = BaseMapConfirmationDialogWhiteStyle.newInstance(4102,
                    getString(R.string.do_not_want_to), getString(R.string.you_can_always), "",
                    getString(R.string.CONTINUE))
            skipContacts = true
            dialog.show(it.supportFragmentManager, "BaseMapConfirmationDialogWhiteStyle")
            dialog.setTargetFragment(this, 0)
        }
    }

    interface JournalSetupListener {
        fun startLogActivity()
        fun launchWhoToFollowFragment()
        fun launchActivitiesFragment()
    }

    companion object {
        val TAG = "ImportYourContactsFragment"

        fun newInstance(): ImportYourContactsFragment {
            return ImportYourContactsFragment()
        }

    }
}
