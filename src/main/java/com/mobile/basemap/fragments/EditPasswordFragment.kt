/*
 * Lets the user change their password. Three fields (current, new and re-entered) are checked live
 * by two TextWatchers that recolour labels, status icons and field backgrounds, and they are
 * checked again when Save is pressed. dataModel and mBasemapAPI are injected in onCreate, so they
 * can be used only after that. Save writes the new password into dataModel.profile, sends the
 * whole profile through updateUser on an IO thread, and restores the old password if the call
 * fails. It also pops the fragment off the back stack right away, without waiting for the
 * response. Discard asks for confirmation through DiscardChangesDialog before popping.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.dialogs.DiscardChangesDialog
import com.mobile.basemap.gone
import com.mobile.basemap.utils.BaseMapToast
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EditPasswordFragment : Fragment(), View.OnClickListener {

    /**
     * Its profile.password is compared with the current-password field and is replaced on a
     * successful save check.
     */
    @Inject
    internal lateinit var dataModel: BasemapDataModel

    @Inject
    internal lateinit var mBasemapAPI: BasemapAPI

    /**
     * If the application is not a BaseMap or its netComponent is null, injection is skipped
     * silently, and the first use of either lateinit field throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both buttons share this fragment as their click listener; onClick tells them apart by
        // view id.
        requireView().findViewById<Button>(R.id.btnDiscard).setOnClickListener(this@EditPasswordFragment);
        requireView().findViewById<Button>(R.id.btnSaveNewPassword).setOnClickListener(this@EditPasswordFragment);

        requireView().findViewById<EditText>(R.id.etNewPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable) {

                // Any edit re-enables Save, which onClick disables after every press.
                requireView().findViewById<Button>(R.id.btnSaveNewPassword).isEnabled = true

                // This only clears the red length warning that the re-entry watcher sets, once the
                // field is empty or has reached PASSWORD_CHAR_COUNT. For example, "abcdefg" (7
                // characters) keeps the warning and "abcdefgh" (8) clears it.
                if (s.isEmpty() || s.length >= PASSWORD_CHAR_COUNT) {
                    val context = context ?: return

                    requireView().findViewById<TextView>(R.id.tvPassword8Chars).apply {
                        setTextColor(ContextCompat.getColor(context, R.color.Black))
                    }

                    requireView().findViewById<EditText>(R.id.etNewPassword).setBackground(ContextCompat.getDrawable(context, R.drawable.password_edit_text_style))

                    requireView().findViewById<ImageView>(R.id.ivPassword8CharsStatus).visibility = View.INVISIBLE;
                }
            }
        })

        requireView().findViewById<EditText>(R.id.etReEnterNewPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(editable: Editable) {

                // Both fields are read fresh on each change to the re-entry field, so editing only
                // the new-password field never re-runs the match check below.
                val newPassword = requireView().findViewById<EditText>(R.id.etNewPassword).text.toString()
                val reEnteredPassword = requireView().findViewById<EditText>(R.id.etReEnterNewPassword).text.toString()
                val btnSaveNewPassword = requireView().findViewById<Button>(R.id.btnSaveNewPassword)
                btnSaveNewPassword.isEnabled = true

                // An emptied re-entry field resets the match label, icon and background to
                // neutral; the block below is then skipped because editable is this same field's
                // text.
                if (requireView().findViewById<EditText>(R.id.etReEnterNewPassword).length() == 0) {
                    context?.let { context ->
                        requireView().findViewById<ImageView>(R.id.ivPasswordStatus).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tvPasswordMustMatch).setTextColor(ContextCompat.getColor(context, R.color.Black))
                        requireView().findViewById<EditText>(R.id.etReEnterNewPassword).setBackground(ContextCompat.getDrawable(context, R.drawable.password_edit_text_style))
                    }
                }

                // This runs once anything has been re-entered, and it hides the general error left
                // by a failed Save.
                if (editable.length > 0) {
                    requireView().findViewById<TextView>(R.id.tvPasswordError).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivPasswordStatus).visibility = View.VISIBLE

                    // A too-short new password turns the length rule red even though this watcher
                    // belongs to the re-entry field.
                    if (newPassword.length < PASSWORD_CHAR_COUNT)
                    {
                        // Returning here leaves afterTextChanged, so none of the remaining updates
                        // happen while the fragment is detached.
                        val context = context ?: return
                        requireView().findViewById<ImageView>(R.id.ivPassword8CharsStatus).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvPassword8Chars).setTextColor(ContextCompat.getColor(context, R.color.Red))
                        requireView().findViewById<ImageView>(R.id.ivPassword8CharsStatus).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_thin_red_svg));
                        requireView().findViewById<EditText>(R.id.etNewPassword).setBackground(ContextCompat.getDrawable(context, R.drawable.password_edit_text_style_red))
                    }

                    // Equal but short passwords still fail, so "abc"/"abc" shows a red cross,
                    // while "abcdefgh"/"abcdefgh" gets the green checkmark.
                    if (newPassword != reEnteredPassword || newPassword.length < PASSWORD_CHAR_COUNT) //passwords don't match or are too short
                    {
                        val context = context ?: return

                        requireView().findViewById<ImageView>(R.id.ivPasswordStatus).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_thin_red_svg))
                        requireView().findViewById<TextView>(R.id.tvPasswordMustMatch).setTextColor(ContextCompat.getColor(context, R.color.Red))
                        requireView().findViewById<EditText>(R.id.etReEnterNewPassword).setBackground(ContextCompat.getDrawable(context, R.drawable.password_edit_text_style_red))
                    } else //passwords match
                    {
                        val context = context ?: return

                        requireView().findViewById<ImageView>(R.id.ivPasswordStatus).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkmark_med_dkgreensvg))
                        requireView().findViewById<TextView>(R.id.tvPasswordMustMatch).setTextColor(ContextCompat.getColor(context, R.color.Black))
                        requireView().findViewById<EditText>(R.id.etReEnterNewPassword).setBackground(ContextCompat.getDrawable(context, R.drawable.password_edit_text_style))
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSaveNewPassword -> {
                // All four conditions must hold: the current field equals the stored password, the
                // new one has at least PASSWORD_CHAR_COUNT characters, it equals the re-entry, and
                // it differs from the current one. For example, "oldpass12" followed by
                // "newpass12" twice passes, but reusing "oldpass12" as the new password fails and
                // shows tvPasswordError.
                if (requireView().findViewById<EditText>(R.id.etCurrentPassword).text.toString() == dataModel.profile.password &&
                    requireView().findViewById<EditText>(R.id.etNewPassword).text.toString().length >= PASSWORD_CHAR_COUNT &&
                    requireView().findViewById<EditText>(R.id.etNewPassword).text.toString() == requireView().findViewById<EditText>(R.id.etReEnterNewPassword).text.toString() &&
                    requireView().findViewById<EditText>(R.id.etCurrentPassword).text.toString() != requireView().findViewById<EditText>(R.id.etNewPassword).text.toString())
                {
                    // The old password is kept for onError to restore, since updateUser sends
                    // dataModel.profile, which already carries the new password.
                    val previousPassword = dataModel.profile.password
                    dataModel.profile.password = requireView().findViewById<EditText>(R.id.etNewPassword).text.toString()
                    mBasemapAPI
                        .updateUser(dataModel.profile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ProfileResponse> {
                            // onSubscribe is called during subscribe() on the main thread, before
                            // popBackStack below, so the view still exists here.
                            override fun onSubscribe(d: Disposable) { requireView().findViewById<ProgressBar>(R.id.editPasswordProgressBar).visibility = View.VISIBLE }
                            override fun onError(e: Throwable) {
                                // The stored password goes back to its old value on failure, and
                                // the toast is shown only if the fragment is still attached.
                                dataModel.profile.password = previousPassword
                                val context = context ?: return
                                BaseMapToast.makeText(context, context.getString(R.string.password_fail), Toast.LENGTH_LONG)
                            }
                            // The response body is not used; success is reported in onComplete.
                            override fun onNext(profileResponse: ProfileResponse) {}
                            override fun onComplete() {
                                context?.let { BaseMapToast.makeText(it, it.getString(R.string.password_success), Toast.LENGTH_LONG) }
                                // The fragment may already be popped, so its view can be gone by now
                                view?.findViewById<ProgressBar>(R.id.editPasswordProgressBar)?.gone()
                            }
                        })
                    // popBackStack runs before the request finishes, so the callbacks above may
                    // fire after the view is destroyed, which is why onComplete uses view?.
                    fragmentManager!!.popBackStack()
                } else {
                    requireView().findViewById<TextView>(R.id.tvPasswordError).visibility = View.VISIBLE
                }
                // This runs on both branches; Save stays disabled until the next edit in the new
                // or re-entry field, because the current-password field has no watcher.
                requireView().findViewById<Button>(R.id.btnSaveNewPassword).isEnabled = false
            }
            R.id.btnDiscard -> {
                val dialog = DiscardChangesDialog.newInstance()
                dialog.setListener(object : DiscardChangesDialog.Listener {
                    // The screen is left only after the user confirms in the dialog.
                    override fun onDiscardChanges() {
                        fragmentManager?.popBackStack()
                    }
                })
                fragmentManager?.let { dialog.show(it, "dialog") }
            }
        }
    }

    companion object {
        const val TAG = "EditPasswordFragment"

        /**
         * This minimum length for the new password is shared by both watchers and the Save check.
         */
        private const val PASSWORD_CHAR_COUNT = 8

        fun newInstance(): EditPasswordFragment {
            return EditPasswordFragment()
        }
    }

}
