/*
 * Shows a dialog where the user reports either an activity log or, when a comment is supplied, one
 * of that log's comments, by ticking one or more reasons and sending them to the server.
 * newInstance stores the log and optional comment in the arguments, and onCreate reads them back,
 * injects the data model and builds the dialog helper. onCreateView wires every row, checkbox and
 * button to onClick, and onClick keeps the report button's background in step with whether any box
 * is ticked. A report tap gathers the ticked reasons into a list and calls either reportThisLog or
 * reportThisComment. Both run the request on an IO thread and come back to the main thread to hide
 * the busy indicator, show a message and close the dialog on success.
 */
package com.mobile.basemap.fragments

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.common.DialogManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.gone
import com.mobile.basemap.utils.BaseMapToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Acts as the click listener for all its own rows, checkboxes and buttons, so onClick tells them
 * apart only by view id.
 */
class ReportThisLogFragment : DialogFragment(), View.OnClickListener {
    /**
     * Inflated view that holds every control; it is set in onCreateView, and every later lookup
     * dereferences it with !!, so nothing that touches it may run before inflation.
     */
    private var mRootView: View? = null
    /**
     * Created in onCreate; the progress helpers use safe calls, so they do nothing if it is still
     * null.
     */
    private var dialogManager: DialogManager? = null

    /**
     * Read from the fragment arguments in onCreate; used only when no comment was passed, and then
     * it must be non-null when Report is tapped.
     */
    private var mActivityLog: ActivityLog? = null
    /**
     * Non-null only in comment mode; its presence alone decides which rows are shown and which
     * endpoint a report goes to.
     */
    private var mComment: Comment? = null

    /**
     * Time of the last accepted Report tap, taken from SystemClock.elapsedRealtime, which counts
     * from device boot and is not affected by wall-clock changes.
     */
    private var mLastClickTime: Long = 0

    /**
     * Rebuilt from scratch on every accepted Report tap and passed whole to the request, so
     * reasons from an earlier tap never carry over.
     */
    private var reasons = arrayListOf<String>()

    /**
     * Derived on every read, not stored, so it always matches the current mComment.
     */
    private val isUsedForComment: Boolean get() = mComment != null

    /**
     * Filled in by the application's netComponent in onCreate; because it is lateinit, reading it
     * before that injection happens throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Shown as soon as an accepted Report tap begins, before the reasons are checked, so every
     * exit from that path must hide it again.
     */
    fun showBusyProgress() {

        dialogManager?.showBusyProgress()
    }

    /**
     * Called on the no-reason exit, on network failure and on success, matching each
     * showBusyProgress from the Report path.
     */
    fun hideBusyProgress() {

        dialogManager?.hideBusyProgress()

    }

    companion object {
        const val TAG = "ReportThisLogFragment"
        /**
         * Argument keys shared by newInstance, which writes them, and onCreate, which reads them
         * back under the same names.
         */
        private const val ACTIVITY_LOG_TO_REPORT = "activity_log_to_report"
        private const val ACTIVITY_LOG_COMMENT_TO_REPORT = "activity_log_comment_to_report"

        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        const val NO_SYSTEM_VISIBILITY = -1

        @JvmOverloads
        fun newInstance(activityLog: ActivityLog?, comment: Comment? = null): ReportThisLogFragment {
            return ReportThisLogFragment().apply {
                arguments = Bundle().apply {
                    // Both values go into the Bundle even when null, so onCreate can read both
                    // keys without checking whether they exist.
                    putParcelable(ACTIVITY_LOG_TO_REPORT, activityLog)
                    putParcelable(ACTIVITY_LOG_COMMENT_TO_REPORT, comment)
                }
            }
        }
    }

    /**
     * Runs before onCreateView, so the mode fields, the injected data model and the style are all
     * set before any view code reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity
            ?.applicationContext as? BaseMap)
            ?.run {
                // Injection only happens when the application object is a BaseMap with a non-null
                // netComponent; in any other case basemapDataModel stays unset.
                netComponent?.inject(this@ReportThisLogFragment)
            }

        // getParcelable returns null for a missing key, so a fragment built without newInstance
        // ends up in log mode with a null log.
        if (arguments != null) {
            mActivityLog = requireArguments().getParcelable<ActivityLog>(ACTIVITY_LOG_TO_REPORT)
            mComment = requireArguments().getParcelable<Comment>(ACTIVITY_LOG_COMMENT_TO_REPORT)
        }

        // Built from the fragment's context, which is available here because onCreate runs after
        // the fragment is attached.
        dialogManager = DialogManager(context)

        // DialogFragment only applies a style set before its dialog is created, which is why this
        // call sits in onCreate rather than in onCreateView.
        setStyle(
            STYLE_NORMAL,
            R.style.privacy_dialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because a DialogFragment adds the returned view to its dialog
        // window itself.
        mRootView = inflater.inflate(R.layout.fragment_report_this_log, container, false)

        // Rows and checkboxes are registered separately: a row click has to toggle its checkbox in
        // code, while a checkbox click has already toggled itself before onClick runs.
        mRootView!!.findViewById<RelativeLayout>(R.id.rlAdvertisement).setOnClickListener(this)
        mRootView!!.findViewById<RelativeLayout>(R.id.rlMiscategorized).setOnClickListener(this)
        mRootView!!.findViewById<RelativeLayout>(R.id.rlInappropriate).setOnClickListener(this)
        mRootView!!.findViewById<RelativeLayout>(R.id.rlOffensive).setOnClickListener(this)
        mRootView!!.findViewById<RelativeLayout>(R.id.rlViolatesCopyright).setOnClickListener(this)
        mRootView!!.findViewById<RelativeLayout>(R.id.rlOther).setOnClickListener(this)
        mRootView!!.findViewById<ImageView>(R.id.ivCloseReportThisPost).setOnClickListener(this)
        mRootView!!.findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        mRootView!!.findViewById<Button>(R.id.btnReport).setOnClickListener(this)
        // Tapping a checkbox directly sends its own id to onClick, which then only refreshes the
        // report button.
        mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).setOnClickListener(this)
        mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).setOnClickListener(this)
        mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).setOnClickListener(this)
        mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).setOnClickListener(this)
        mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).setOnClickListener(this)
        mRootView!!.findViewById<CheckBox>(R.id.cbOther).setOnClickListener(this)

        // Typing in the free-text field drives the Other checkbox: non-empty text ticks it and
        // empty text restores the state it had before typing began, without going through onClick.
        mRootView!!.findViewById<EditText>(R.id.etOther).addTextChangedListener(object :
            TextWatcher {
            private var otherTickedBeforeTyping = false

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                if (s.isEmpty()) {
                    otherTickedBeforeTyping =
                        mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Runs after each edit; setting isChecked from code does not fire the checkbox's click
            // listener, so the button background is updated here directly.
            override fun afterTextChanged(s: Editable) {
                // Deleting the last character, for example going from "x" to "", restores Other
                // and greys the button only when no reason is still ticked.
                if (s.isEmpty()) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked =
                        otherTickedBeforeTyping
                    mRootView!!.findViewById<Button>(R.id.btnReport).setBackgroundResource(
                        if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                        ) R.drawable.round_corners_green else R.drawable.round_corners_inactive_button
                    )
                } else {
                    // Any non-empty text ticks Other, so the text is later added as a reason even
                    // if the user never touched the checkbox.
                    mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked = true
                    mRootView!!.findViewById<Button>(R.id.btnReport)
                        .setBackgroundResource(R.drawable.round_corners_green)
                }
            }
        })

        // Must run after inflation because it reads mRootView; in log mode it leaves every row
        // visible.
        initVisibility()

        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    /**
     * Comment mode keeps only the Offensive and Other rows, so a comment can be reported only for
     * those two reasons.
     */
    private fun initVisibility() {
        if (isUsedForComment) {
            // gone() is a project extension; hiding the row also hides its checkbox, so those
            // reasons cannot be ticked in comment mode.
            mRootView!!.findViewById<RelativeLayout>(R.id.rlAdvertisement).gone()
            mRootView!!.findViewById<RelativeLayout>(R.id.rlMiscategorized).gone()
            mRootView!!.findViewById<RelativeLayout>(R.id.rlInappropriate).gone()
            mRootView!!.findViewById<RelativeLayout>(R.id.rlViolatesCopyright).gone()
        }
    }

    /**
     * The base method builds the dialog using the style set in onCreate; this only changes window
     * flags on top of it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestWindowFeature must be called before the dialog's content is set, which has not
        // yet happened when onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Tapping outside the dialog dismisses it like Cancel, so no report is sent.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Every reason has two cases: the checkbox id only refreshes the button, while the row id
     * first flips the checkbox and then refreshes it; ticking anything turns the button green, and
     * clearing the last ticked box turns it grey.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // A clicked checkbox has already toggled itself; only the report button is updated
            R.id.cbAdvertisement -> {
                // Here the box has just become ticked, so the six-way check below always passes
                // and the button turns green.
                if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked) {
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                } else {
                    // Here the box has just been cleared; the button turns grey only if all six
                    // boxes are now clear, for example when Offensive is still ticked it stays
                    // green.
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                }
            }
            // A tap anywhere on the row flips its checkbox in code, so the row behaves like a
            // larger hit area for the box.
            R.id.rlAdvertisement -> {
                // Reads the state before flipping it: ticked becomes clear and clear becomes
                // ticked.
                if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked = false
                    // Checked after the box is cleared, so it is true only when no other reason is
                    // still ticked.
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                } else {
                    // After this assignment the six-way check below is always true, so the button
                    // always turns green.
                    mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked = true
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                }
            }
            // Same pattern as the Advertisement checkbox: green when ticked, grey only when all
            // six boxes are clear.
            R.id.cbMiscategorized -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked) {
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                } else {
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                }
            }
            // Same row toggle as Advertisement, applied to the Miscategorized checkbox.
            R.id.rlMiscategorized -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked = false
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                } else {
                    mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked = true
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                }
            }
            // Refreshes the button after a direct tap on the Inappropriate checkbox.
            R.id.cbInappropriate -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked) {
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                } else {
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                }
            }
            // Flips the Inappropriate checkbox for a tap on its row, then refreshes the button.
            R.id.rlInappropriate -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked = false
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                } else {
                    mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked = true
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                }
            }
            // The Offensive checkbox stays visible in comment mode, so this case is reachable in
            // both modes.
            R.id.cbOffensive -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked) {
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                } else {
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                }
            }
            // Row toggle for Offensive; like the Other row, it is one of the two rows still shown
            // when reporting a comment.
            R.id.rlOffensive -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked = false
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                } else {
                    mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked = true
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                }
            }
            R.id.cbViolatesCopyright -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked) {
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                } else {
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                }
            }
            R.id.rlViolatesCopyright -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked = false
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                } else {
                    mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked = true
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                }
            }
            // Also runs when Other is ticked by hand with no text typed; the text watcher is not
            // involved in that path.
            R.id.cbOther -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked) {
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                } else {
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                }
            }
            // Toggling Other from its row does not change the text, so a later edit of the text
            // can set the box again through the watcher.
            R.id.rlOther -> {
                if (mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked) {
                    mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked = false
                    if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                                || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_inactive_button)
                    }
                } else {
                    // Ticking Other with an empty text field still counts as a reason, and an
                    // empty string is then added to the list on Report.
                    mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked = true
                    if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                        || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked
                    ) {
                        mRootView!!.findViewById<Button>(R.id.btnReport)
                            .setBackgroundResource(R.drawable.round_corners_green)
                    }
                }
            }
            // Closing by the icon or by Cancel sends nothing and keeps no selection, because the
            // view is built again the next time the dialog opens.
            R.id.ivCloseReportThisPost -> {
                dismiss()
            }
            R.id.btnCancel -> {
                dismiss()
            }
            // The report button is never disabled; its background only shows whether a reason is
            // ticked, and the real check happens further down in this branch.
            R.id.btnReport -> {
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                // The time is saved before validation, so a tap with nothing ticked also starts
                // the one-second window; for example, taps at 5000 ms and 5600 ms give a gap of
                // 600, and the second is ignored.
                mLastClickTime = SystemClock.elapsedRealtime()

                // Shown before the check below, so the no-selection path has to hide it again
                // before returning.
                showBusyProgress()
                // A fresh list, so a retry after a network error does not send the same reasons
                // twice.
                reasons = arrayListOf()

                if (mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked) {
                    // Predefined reasons are sent as localized strings from resources, so the text
                    // sent to the server follows the device language.
                    reasons.add(getString(R.string.this_is_an_advertisement))
                }

                if (mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked) {
                    reasons.add((getString(R.string.this_log_is_miscategorized)))
                }

                if (mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked) {
                    reasons.add(getString(R.string.content_is_inappropriate))
                }

                if (mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked) {
                    reasons.add(getString(R.string.comments_are_offensive))
                }
                if (mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked) {
                    reasons.add(getString(R.string.violates_copy_right))
                }

                if (mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked) {
                    // The free text is sent as typed, with no trimming, so Other with text "  x "
                    // sends "  x ".
                    reasons.add(mRootView!!.findViewById<EditText>(R.id.etOther).text.toString())
                }



                // Same six-way test the button background uses; when it fails, no request is made
                // and the list built above is simply left unused.
                if (!(mRootView!!.findViewById<CheckBox>(R.id.cbAdvertisement).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbMiscategorized).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbInappropriate).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbOffensive).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbViolatesCopyright).isChecked
                            || mRootView!!.findViewById<CheckBox>(R.id.cbOther).isChecked)
                ) {
                    // Hidden before the message so the busy indicator never stays up on the
                    // no-selection path.
                    hideBusyProgress()
                    BaseMapToast.makeText(
                        context,
                        getString(R.string.must_select_an_option),
                        Toast.LENGTH_SHORT
                    )
                    return
                }

                // Comment mode takes precedence: when a comment was passed, the report goes to the
                // comment endpoint and mActivityLog is not read.
                if (isUsedForComment) {
                    reportThisComment(mComment!!.remoteId, reasons)
                } else {
                    // In log mode mActivityLog must be non-null here, or the !! throws
                    // NullPointerException.
                    reportThisLog(mActivityLog!!.remoteId, reasons)
                }
            }
        }
    }


    /**
     * Public, so it can also be called directly; it depends on basemapDataModel having been
     * injected, and the busy indicator is hidden only by the success or error handler below.
     */
    fun reportThisLog(activityId: Long, reason: ArrayList<String>) {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the handlers touch views and dismiss the dialog.
        basemapDataModel.reportPost(activityId, reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onReportLogSuccess() },
                { response ->
                    onNetworkError(response)
                }
            )
    }

    /**
     * Works the same way as reportThisLog but calls the comment endpoint, and on success shows the
     * reported-comment message.
     */
    fun reportThisComment(commentId: Long, reason: ArrayList<String>) {
        basemapDataModel.reportComment(commentId, reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onReportCommentSuccess() },
                { response -> onNetworkError(response) }
            )
    }

    /**
     * Leaves the dialog open with the user's choices intact, so tapping Report again retries with
     * the same reasons once the one-second window has passed.
     */
    private fun onNetworkError(throwable: Throwable) {
        hideBusyProgress()
        BaseMapToast.makeText(context, R.string.something_went_wrong_try_again, Toast.LENGTH_SHORT)
    }

    /**
     * Success order is hide progress, show the message, then dismiss, so the indicator is gone
     * before the fragment is removed.
     */
    private fun onReportLogSuccess() {
        hideBusyProgress()
        BaseMapToast.makeText(context, R.string.reported_post, Toast.LENGTH_LONG)
        // Dismissing removes the fragment, so every checkbox and the text field are lost; the next
        // report starts from a new instance.
        dismiss()
    }

    /**
     * Comment counterpart of onReportLogSuccess; only the message string differs.
     */
    private fun onReportCommentSuccess() {
        hideBusyProgress()
        BaseMapToast.makeText(context, R.string.reported_comment, Toast.LENGTH_LONG)
        dismiss()
    }

}
