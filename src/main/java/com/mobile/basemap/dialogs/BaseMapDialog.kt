/*
 * Shows a single dialog that lets the user act on one cached basemap: resync or download it again,
 * delete it, cancel a running cache, or retry a failed one. The factory packs the start-up type,
 * system UI flags and the basemap into arguments. onCreate reads them, and onCreateView shows the
 * matching panel and wires its buttons. Button clicks either call CachedMapListener with the
 * stored parcelable and dismiss, or call switchDialogType. That method swaps the visible panel
 * inside the same root view and keeps mDialogType current.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show

class BaseMapDialog : DialogFragment() {
    /**
     * NO_SYSTEM_VISIBILITY (-1) means the root view's systemUiVisibility is left untouched.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY
    private var mDialogType = DIALOG_TYPE_RESYNC
    private lateinit var rootView: View
    private var mParcelable: Parcelable? = null
    /**
     * Both listeners live only in fields, not in arguments, so the caller must set them again
     * whenever the fragment is re-created.
     */
    private var mCachedMapListener: CachedMapListener? = null
    private var mDismissListener: DismissListener? = null

    companion object {
        const val TAG = "BaseMapDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        const val ARG_DIALOG_TYPE = "arg_dialog_type"
        const val EXTRA_PARCELABLE = "extra_parcelable"
        const val DIALOG_TYPE_RESYNC = "dialog_type_resync"
        const val DIALOG_TYPE_DELETE = "dialog_type_delete"
        const val DIALOG_TYPE_DELETED = "dialog_type_deleted"
        const val DIALOG_TYPE_CANCEL_CACHE = "dialog_type_cancel_cache"
        const val DIALOG_TYPE_CACHE_FAILED = "dialog_type_cache_failed"
        /**
         * Values go into the arguments Bundle rather than into fields, so they survive the
         * fragment being re-created by the system.
         */
        fun newInstance(systemVisibility: Int, type: String, offlineCache: Parcelable): BaseMapDialog {
            val instance = BaseMapDialog()
            val arg = Bundle()
            arg.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            arg.putString(ARG_DIALOG_TYPE, type)
            arg.putParcelable(EXTRA_PARCELABLE, offlineCache)
            instance.arguments = arg
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_offline_cache_dialog_white)
        arguments?.let {
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
            // A missing type falls back to the resync panel.
            mDialogType = it.getString(ARG_DIALOG_TYPE, DIALOG_TYPE_RESYNC)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_basemap_dialog, container, false)
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            rootView.systemUiVisibility = mSystemVisibility
        }
        // The parcelable may be null; it is passed to CachedMapListener as it is.
        mParcelable = arguments?.getParcelable(EXTRA_PARCELABLE)
        // Only resync, cancel-cache and cache-failed have start-up branches here; the delete and
        // deleted panels are reached only through switchDialogType.
        when (mDialogType) {
            DIALOG_TYPE_RESYNC -> {
                rootView.findViewById<ConstraintLayout>(R.id.clResyncView).show()
                rootView.findViewById<Button>(R.id.btnDelete).setSafeOnClickListener {
                    switchDialogType(DIALOG_TYPE_DELETE)
                }
                rootView.findViewById<Button>(R.id.btnNo).setSafeOnClickListener {
                    dismiss()
                }
                rootView.findViewById<Button>(R.id.btnYes).setSafeOnClickListener {
                    mCachedMapListener?.download(mParcelable)
                    dismiss()
                }
            }
            DIALOG_TYPE_CANCEL_CACHE -> {
                rootView.findViewById<ConstraintLayout>(R.id.clResyncView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clCancelDownload).show()
                // If the parcelable is not a CachedBasemap, the cancel panel is shown but its
                // buttons get no click handlers.
                val basemap = (mParcelable as? CachedBasemap) ?: return rootView
                rootView.findViewById<Button>(R.id.btnCancelNo).setSafeOnClickListener {
                    dismiss()
                }
                rootView.findViewById<Button>(R.id.btnCancelYes).setSafeOnClickListener {
                    // cancelCache is called only while the basemap reports a download in progress;
                    // the dialog closes either way.
                    if (basemap.isDownloading() || basemap.isDownloadingMapbox()) {
                        mCachedMapListener?.cancelCache(basemap)
                    }
                    dismiss()
                }
            }
            DIALOG_TYPE_CACHE_FAILED -> {
                rootView.findViewById<ConstraintLayout>(R.id.clResyncView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clCacheFailedView).show()
                rootView.findViewById<Button>(R.id.btnFailedDelete).setSafeOnClickListener {
                    switchDialogType(DIALOG_TYPE_DELETE)
                }
                rootView.findViewById<Button>(R.id.btnRepeat).setSafeOnClickListener {
                    mCachedMapListener?.repeatMap(mParcelable)
                    dismiss()
                }
            }
        }
        return rootView
    }

    private fun switchDialogType(type: String) {
        // Switching to the type already shown does nothing, which also keeps lastType from being
        // overwritten with the current type.
        if (mDialogType == type)
            return
        // lastType is captured by the delete "No" handler. For example, resync → delete, then "No"
        // calls switchDialogType(resync), which shows clResyncView again and hides clDeleteView.
        var lastType = mDialogType
        mDialogType = type
        when (type) {
            DIALOG_TYPE_RESYNC -> {
                rootView.findViewById<ConstraintLayout>(R.id.clResyncView).show()
                rootView.findViewById<ConstraintLayout>(R.id.clDeleteView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clCacheFailedView).gone()
            }
            DIALOG_TYPE_DELETE -> {
                rootView.findViewById<ConstraintLayout>(R.id.clResyncView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clDeleteView).show()
                rootView.findViewById<ConstraintLayout>(R.id.clCacheFailedView).gone()
                // delete
                rootView.findViewById<Button>(R.id.btnDeleteNo).setSafeOnClickListener {
                    switchDialogType(lastType)
                }
                rootView.findViewById<Button>(R.id.btnDeleteYes).setSafeOnClickListener {
                    // deleteMap runs before the panel changes, so the deleted panel appears after
                    // the listener call has returned.
                    mCachedMapListener?.deleteMap(mParcelable)
                    switchDialogType(DIALOG_TYPE_DELETED)
                }
            }
            DIALOG_TYPE_CACHE_FAILED -> {
                rootView.findViewById<ConstraintLayout>(R.id.clResyncView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clDeleteView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clCacheFailedView).show()
            }
            DIALOG_TYPE_DELETED -> {
                rootView.findViewById<ConstraintLayout>(R.id.clDeletedView).show()
                rootView.findViewById<ConstraintLayout>(R.id.clDeleteView).gone()
                rootView.findViewById<ConstraintLayout>(R.id.clCacheFailedView).gone()
                rootView.findViewById<Button>(R.id.btnDeletedOk).setSafeOnClickListener {
                    dismiss()
                }
            }
        }
    }

    override fun dismiss() {
        // Every button that closes this dialog calls this override, so the dismiss listener runs
        // right after the fragment is dismissed.
        super.dismiss()
        mDismissListener?.onDismiss()
    }

    fun setCachedMapListener(listener: CachedMapListener?) {
        this.mCachedMapListener = listener
    }

    fun setOnDismissListener(listener: DismissListener) {
        this.mDismissListener = listener
    }

    /**
     * Each callback receives the raw parcelable from the arguments, which may be null or not a
     * CachedBasemap.
     */
    interface CachedMapListener {
        fun download(parcelable: Parcelable?)
        fun repeatMap(parcelable: Parcelable?)
        fun deleteMap(parcelable: Parcelable?)

        fun cancelCache(parcelable: Parcelable?)
    }

    interface DismissListener {
        fun onDismiss()
    }
}
