/*
 * Shows the details of one cached basemap and lets the user rename it and edit its comments.
 * `newInstance` packs the basemap and an edit-mode flag into the arguments, and `onCreate` reads
 * them back before `onCreateView` fills the views from them. Two overlapping layouts, a read-only
 * one and an edit one, are swapped by showing one and hiding the other. Saving copies the edit
 * fields into the same `CachedBasemap` object, refreshes the read-only text and passes the object
 * to the host. The host must implement `Listener`, which is told when the fragment attaches and
 * detaches and when a save happens.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.libs.datamodel.CachedBasemap

class OfflineCacheDetailFragment : Fragment(), View.OnClickListener {
    private lateinit var mRootView: View
    private var mEditMode: Boolean = false
    /**
     * Set from the arguments and changed in place on save. It stays null when no basemap was
     * supplied, and then every null-safe access below shows or passes null.
     */
    private var mCachedBasemap: CachedBasemap? = null

    private var mListener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCachedBasemap = arguments?.getParcelable(EXTRA_CACHED_OFFLINE_MAP)
        // Without arguments this falls back to false, i.e. the read-only layout.
        mEditMode = arguments?.getBoolean(EXTRA_EDIT_MODE) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_offline_cache_detail, container, false)

        // Only edit mode changes visibility here. Otherwise the starting visibility of both
        // layouts comes from the layout resource.
        if(mEditMode) {
            mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout)?.show()
            mRootView.findViewById<ConstraintLayout>(R.id.clViewLayout)?.gone()
        }

        // The screenshot is loaded only when a URL exists and a context is available.
        // `DiskCacheStrategy.ALL` keeps both the downloaded and the cropped image on disk.
        if(mCachedBasemap?.staticEsriImageUrl != null) {
            context?.let {
                Glide.with(it)
                    .load(mCachedBasemap?.staticEsriImageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                    .into(mRootView.findViewById<ImageView>(R.id.ivOfflineMapScreenshot))
            }
        }

        mRootView.findViewById<TextView>(R.id.tvLatLng).text = mCachedBasemap?.centerFormatted
        mRootView.findViewById<TextView>(R.id.tvResolutionValue).text = mCachedBasemap?.resolution
        // Calling `toString()` on a nullable value never returns null. With no basemap, or a null
        // size, this field shows the text "null".
        mRootView.findViewById<TextView>(R.id.tvFileSizeValue).text = mCachedBasemap?.fileSize.toString()
        mRootView.findViewById<TextView>(R.id.tvName).text = mCachedBasemap?.name
        mRootView.findViewById<EditText>(R.id.etMapName).setText(mCachedBasemap?.name)

        // When there are no comments, neither view is written, so both keep whatever text the
        // layout defines.
        if(mCachedBasemap?.comments != null) {
            mRootView.findViewById<TextView>(R.id.tvComments).text = mCachedBasemap?.comments
            mRootView.findViewById<EditText>(R.id.etComments).setText(mCachedBasemap?.comments)
        }
        mRootView.findViewById<Button>(R.id.btnClose).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnEdit).setOnClickListener(this)
        mRootView.findViewById<ImageView>(R.id.ivCloseX).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnSave).setOnClickListener(this)

        // The keyboard's Done action on the comments field saves in the same order as `btnSave`
        // and also hides the keyboard.
        mRootView.findViewById<EditText>(R.id.etComments).setOnEditorActionListener(object :
            TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //hide keyboard and process the info!
                    mCachedBasemap?.let {
                        it.comments = mRootView.findViewById<EditText>(R.id.etComments).text.toString()
                    }
                    mCachedBasemap?.let {
                        it.name = mRootView.findViewById<EditText>(R.id.etMapName).text.toString()
                    }

                    refreshOfflineCacheDetails()

                    mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout)?.gone()
                    mRootView.findViewById<ConstraintLayout>(R.id.clViewLayout)?.show()
                    // This cast throws if the hosting activity is not a `MainActivity`.
                    activity?.let { mListener?.hideKeyBoard(it as MainActivity) }
                    mListener?.onSaveBasemapCache(mCachedBasemap)
                    // `handled` stays false on every path, so the editor action is always reported
                    // as not consumed.
                    handled = false
                }
                return handled
            }
        })

        mRootView.findViewById<EditText>(R.id.etComments).addTextChangedListener(object: TextWatcher{

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        return mRootView
    }

    /**
     * A non-null saved state means the fragment is being recreated. In that case it pops the back
     * stack, so a restored detail view is closed rather than shown again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //closes the detail view when the fragment is recreated
        savedInstanceState?.let{
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws a `ClassCastException` if the host context does not implement
        // `Listener`. The host is notified only after the cast succeeds.
        mListener = context as Listener
        mListener?.onSetupOfflineCacheDetailFragment()
    }

    override fun onDetach() {
        super.onDetach()
        // `mListener` is not cleared here, so it still holds the detached host.
        mListener?.onTearDownOfflineCacheDetailFragment()
    }

    /**
     * One handler serves all five clickable views and dispatches on the view id.
     */
    override fun onClick(clickedView: View) {
        when(clickedView.id){
            R.id.btnEdit ->{
                mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout)?.show()
                mRootView.findViewById<ConstraintLayout>(R.id.clViewLayout)?.gone()
            }
            R.id.btnClose ->{
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.ivCloseX ->{
                // The X button works in two steps. While editing, it returns to the read-only
                // layout. Otherwise it closes the fragment.
                if(mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout).visibility == View.VISIBLE) {
                    mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout)?.gone()
                    mRootView.findViewById<ConstraintLayout>(R.id.clViewLayout)?.show()
                } else {
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
            // Cancel only swaps the layouts. The edit fields keep what was typed and the basemap
            // is untouched, so opening edit again shows the unsaved text.
            R.id.btnCancel ->{
                mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout)?.gone()
                mRootView.findViewById<ConstraintLayout>(R.id.clViewLayout)?.show()
            }
            // The fields are copied into the object before the refresh, because
            // `refreshOfflineCacheDetails` reads from the object, not from the edit fields. The
            // listener is called last and receives the updated instance.
            R.id.btnSave ->{
                mCachedBasemap?.let{
                    it.comments = mRootView.findViewById<EditText>(R.id.etComments).text.toString()
                }
                mCachedBasemap?.let{
                    it.name = mRootView.findViewById<EditText>(R.id.etMapName).text.toString()
                }

                refreshOfflineCacheDetails()

                mRootView.findViewById<ConstraintLayout>(R.id.clEditLayout).gone()
                mRootView.findViewById<ConstraintLayout>(R.id.clViewLayout).show()
                mListener?.onSaveBasemapCache(mCachedBasemap)
            }
        }
    }

    /**
     * Callbacks from the fragment to its host, which must implement them for `onAttach` to
     * succeed.
     */
    interface Listener{
        fun onSetupOfflineCacheDetailFragment()
        fun onTearDownOfflineCacheDetailFragment()
        fun onSaveBasemapCache(cachedBasemap: CachedBasemap?)
        fun hideKeyBoard(mainActivity: MainActivity)
    }

    /**
     * Updates only the read-only name and comments from `mCachedBasemap`. Null comments leave the
     * old text, while a null name clears the name view.
     */
    private fun refreshOfflineCacheDetails(){
        if(mCachedBasemap?.comments != null) {
            mRootView.findViewById<TextView>(R.id.tvComments).text = mCachedBasemap?.comments
        }
        mRootView.findViewById<TextView>(R.id.tvName).text = mCachedBasemap?.name
    }

    companion object {
        const val TAG = "OfflineCacheDetailFragment"
        const val EXTRA_CACHED_OFFLINE_MAP = "extra_cached_offline_map"
        const val EXTRA_EDIT_MODE = "extra_edit_mode"

        /**
         * A null basemap is accepted and stored as a null parcelable, so the fragment opens with
         * empty or "null" values.
         */
        fun newInstance(cachedBasemap: CachedBasemap?, editMode: Boolean) =
            OfflineCacheDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_CACHED_OFFLINE_MAP, cachedBasemap)
                    putBoolean(EXTRA_EDIT_MODE, editMode)
                }
            }
    }
}
