/*
 * Shows a dialog of actions on another user's activity log, or on a comment when one is passed:
 * share, hide or show, follow or unfollow, block or unblock, report, and delete for comments.
 * newInstance stores the log and the optional comment in the arguments, onCreate reads them back,
 * and onCreateView sets each row's visibility and label from that data before routing taps to
 * onClick. A tap either goes straight to the LogOptionsListener taken from the target fragment, or
 * to mPresenter, whose success and error callbacks from LogOptionsContract.View update labels,
 * cached flags and toasts. Blocking first opens a BlockDialog with this fragment as its target,
 * and the block request is sent from onConfirmationBlock.
 */
package com.mobile.basemap.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.LogOptionsContract
import com.mobile.basemap.datamodel.viewPresenter.LogOptionsPresenter
import com.mobile.basemap.dialogs.BlockDialog
import com.mobile.basemap.utils.BaseMapToast
import javax.inject.Inject

/**
 * Works in one of two modes fixed at creation: comment mode when mComment is non-null, log mode
 * otherwise. Almost every method branches on isUsedForComment before doing anything else.
 */
class NonPersonalLogOptionsFragment : DialogFragment(), View.OnClickListener,
    LogOptionsContract.View,
    BlockDialog.Listener {

    /**
     * In log mode this supplies the owner's profile, the log type and the remote id. In comment
     * mode only its userId is read, for the ownership test that decides between the delete and
     * report rows.
     */
    private var mActivityLog: ActivityLog? = null
    private var mComment: Comment? = null
    private lateinit var mRootView: View
    private var logOptionsListener: LogOptionsListener? = null
    private var mPresenter: LogOptionsContract.Presenter? = null
    /**
     * Local hide/show toggle that starts at true, so the first tap sends a hide request and the
     * next one a show request. It is never read from the log or comment, so each new dialog starts
     * at true again.
     */
    private var showing = true
    /**
     * Built in onCreateView with this fragment as its view; the click paths call mPresenter, which
     * is only assigned through setPresenter.
     */
    private var logOptionsPresenter: LogOptionsPresenter? = null
    /**
     * Recomputed on every read from mComment, so passing a null comment to newInstance gives log
     * mode.
     */
    private val isUsedForComment: Boolean
        get() = mComment != null

    /**
     * Filled by the injection in onCreate and read in onCreateView, so injection must have run
     * before the view is built.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
        // Either key may be absent or hold null, in which case the matching field stays null.
        if (arguments != null) {
            mActivityLog = arguments!!.getParcelable(ARG_NON_PERSONAL_ACTIVITY_LOG)
            mComment = arguments!!.getParcelable(ARG_NON_PERSONAL_ACTIVITY_LOG_COMMENT)
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.privacy_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mRootView =
            inflater.inflate(R.layout.fragment_non_personal_log_options, container, false)
        logOptionsPresenter = LogOptionsPresenter(basemapDataModel, this)
        // Each init step calls findViewById on mRootView, so they must run after the inflate
        // above; they read mComment, mActivityLog and mPresenter as they are at this moment.
        initShare()
        initFollowUnfollow()
        initBlockUnblock()
        initReport()
        initDeleteShowHide()


        // Listeners are attached even to rows that initShare or initReport set to GONE; a GONE
        // view receives no taps.
        mRootView.findViewById<RelativeLayout>(R.id.rlShare).setOnClickListener(this)
        mRootView.findViewById<RelativeLayout>(R.id.rlHideShowThisPost).setOnClickListener(this)
        mRootView
            .findViewById<RelativeLayout>(R.id.rlFollowUnfollowThisUser)
            .setOnClickListener(this)
        mRootView.findViewById<RelativeLayout>(R.id.rlBlockUnblockThisUser).setOnClickListener(this)
        mRootView.findViewById<RelativeLayout>(R.id.rlReportThisLog).setOnClickListener(this)
        mRootView.findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener(this)
        return mRootView
    }

    /**
     * Three outcomes. Log mode shows the hide row labeled as hide and hides delete. Comment mode
     * shows delete when mPresenter's isCurrentUser accepts the log's userId. Otherwise the hide
     * icon, delete row and divider2 are all hidden. A null mPresenter leads to that last branch.
     */
    private fun initDeleteShowHide() {
        if (isUsedForComment) {
            if (mPresenter != null && mPresenter!!.isCurrentUser(mActivityLog?.userId)) {
                mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tvHideShowThisPost).visibility = View.GONE
                mRootView.findViewById<ImageView>(R.id.ivDeletePost).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tvDeletePost).visibility = View.VISIBLE
                mRootView.findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            } else {
                mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tvHideShowThisPost).visibility = View.GONE
                mRootView.findViewById<ImageView>(R.id.ivDeletePost).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tvDeletePost).visibility = View.GONE
                mRootView.findViewById<View>(R.id.divider2).visibility = View.GONE
            }
        } else {
            mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tvHideShowThisPost).visibility = View.VISIBLE
            mRootView.findViewById<ImageView>(R.id.ivDeletePost).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tvDeletePost).visibility = View.GONE
            mRootView.findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tvHideShowThisPost).setText(R.string.hide_this_post)
        }
    }

    /**
     * The report row shows in log mode labeled for the log. In comment mode it shows, labeled for
     * the user, whoever owns the log; a null mPresenter hides it along with divider4.
     */
    private fun initReport() {
        if (isUsedForComment) {
            if (mPresenter != null) {
                mRootView.findViewById<View>(R.id.divider4).visibility = View.VISIBLE
                mRootView.findViewById<RelativeLayout>(R.id.rlReportThisLog).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tvReportThisLog).setText(R.string.report_this_user)
            } else {
                mRootView.findViewById<View>(R.id.divider4).visibility = View.GONE
                mRootView.findViewById<RelativeLayout>(R.id.rlReportThisLog).visibility = View.GONE
            }
        } else {
            mRootView.findViewById<View>(R.id.divider4).visibility = View.VISIBLE
            mRootView.findViewById<RelativeLayout>(R.id.rlReportThisLog).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tvReportThisLog).setText(R.string.report_this_log)
        }
    }

    /**
     * Changes only the label, not the icon. A null comment, commenter, profile or flag counts as
     * not blocked, so the row then offers Block.
     */
    private fun initBlockUnblock() {
        if (isUsedForComment) {
            if (mComment?.commenter?.isBlocked == true) {
                mRootView.findViewById<TextView>(R.id.tvBlockUnblockThisUser).setText(R.string.unblock_this_user)
            } else {
                mRootView.findViewById<TextView>(R.id.tvBlockUnblockThisUser).setText(R.string.block_this_user)
            }
        } else {
            if (mActivityLog?.userProfile?.isBlocked == true) {
                mRootView.findViewById<TextView>(R.id.tvBlockUnblockThisUser).setText(R.string.unblock_this_user)
            } else {
                mRootView.findViewById<TextView>(R.id.tvBlockUnblockThisUser).setText(R.string.block_this_user)
            }
        }
    }

    /**
     * Same choice as initBlockUnblock but also swaps the icon. The same label and icon pairs are
     * set again in onFollowSuccess, onUnfollowSuccess and onBlockUserSuccess, so a change here
     * must be matched there.
     */
    private fun initFollowUnfollow() {
        if (isUsedForComment) {
            if (mComment?.commenter?.isFollowingThem == true) {
                mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
                    .setText(R.string.unfollow_this_user)
                mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_user_slash_solid_4f4f4f_svg))
            } else {
                mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
                    .setText(R.string.follow_this_user)
                mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_user_profile_solid_4f4f4f_svg))
            }
        } else {
            if (mActivityLog?.userProfile != null && mActivityLog!!.userProfile.isFollowingThem) {
                mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
                    .setText(R.string.unfollow_this_user)
                mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_user_slash_solid_4f4f4f_svg))
            } else {
                mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
                    .setText(R.string.follow_this_user)
                mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_user_profile_solid_4f4f4f_svg))
            }
        }
    }

    /**
     * Sharing is offered only in log mode; comment mode hides the row and divider1.
     */
    private fun initShare() {
        if (isUsedForComment) {
            mRootView.findViewById<View>(R.id.divider1).visibility = View.GONE
            mRootView.findViewById<RelativeLayout>(R.id.rlShare).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null target gives a null listener, and every listener call is then skipped. A target
        // that does not implement LogOptionsListener throws ClassCastException here, so the caller
        // must set the target fragment before this dialog attaches.
        logOptionsListener = targetFragment as LogOptionsListener?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar; a tap outside the dialog cancels it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    /**
     * Share and report are handed to the listener and dismiss at once. Follow and block rows stay
     * open until a success callback dismisses the dialog. Hide/show never dismisses; its callbacks
     * only relabel the row.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rlShare -> {
                shareObject()
                dismiss()
            }

            R.id.rlHideShowThisPost -> hideObject()
            R.id.rlFollowUnfollowThisUser -> followUnfollowUser()
            R.id.ivCloseDialog -> dismiss()
            R.id.rlBlockUnblockThisUser -> blockUnblockUser()
            R.id.rlReportThisLog -> {
                reportObject()
                dismiss()
            }
        }
    }

    /**
     * Comment mode only; the listener shows the delete confirmation. Reached from hideObject when
     * the hide row is acting as the delete row.
     */
    private fun deleteObject() {
        if (isUsedForComment) {
            if (logOptionsListener != null) {
                logOptionsListener!!.launchConfirmationDeleteCommentDialog()
            }
        }
    }

    /**
     * Comment mode reports the user and log mode reports the log; with no listener the tap only
     * dismisses the dialog.
     */
    private fun reportObject() {
        if (isUsedForComment) {
            if (logOptionsListener != null) {
                logOptionsListener!!.reportThisUserClick()
            }
        } else {
            if (logOptionsListener != null) {
                logOptionsListener!!.reportThisLogClick()
            }
        }
    }

    /**
     * Does nothing in comment mode, or when logType is null or outside 1 to 3, yet onClick still
     * dismisses the dialog afterwards.
     */
    private fun shareObject() {
        if (!isUsedForComment) {
            // Log types: 1 = photo, 2 = marker, 3 = track
            val logType: Int? = mActivityLog?.logType
            if (logType != null && logType == 1) {
                if (logOptionsListener != null) {
                    logOptionsListener!!.onSharePhoto()
                }
            } else if (logType != null && logType == 2) {
                if (logOptionsListener != null) {
                    logOptionsListener!!.onShareMarker()
                }
            } else if (logType != null && logType == 3) {
                if (logOptionsListener != null) {
                    logOptionsListener!!.onShareTrack()
                }
            }
        }
    }

    /**
     * Unblocking is sent at once with the remoteId. Blocking needs confirmation, so it opens the
     * dialog. Example: isBlocked null counts as false, so launchBlockDialog runs.
     */
    private fun blockUnblockUser() {
        if (isUsedForComment) {
            if (mComment?.commenter?.isBlocked == true) {
                if (mPresenter != null) {
                    mPresenter!!.unblockThisUser(mComment!!.commenter!!.remoteId)
                }
            } else {
                launchBlockDialog()
            }
        } else {
            if (mActivityLog?.userProfile?.isBlocked == true) {
                if (mPresenter != null) {
                    mPresenter!!.unblockThisUser(mActivityLog!!.userProfile.remoteId)
                }
            } else {
                launchBlockDialog()
            }
        }
    }

    /**
     * Order of checks: already following sends unfollow; otherwise blocked shows the
     * unblock-to-follow toast; otherwise sends follow. Because following is checked first, a user
     * flagged both following and blocked gets an unfollow request.
     */
    private fun followUnfollowUser() {
        if (isUsedForComment) {
            if (mComment?.commenter?.isFollowingThem == true) {
                if (mPresenter != null) {
                    mPresenter!!.unfollowUserClick(mComment!!.commenter!!.remoteId)
                }
            } else {
                if (mComment?.commenter?.isBlocked == true) {
                    // The user's name is placed into the string resource's format placeholder; no
                    // request goes out on this path.
                    var msg = getString(R.string.unblock_user_to_follow)
                    msg = String.format(msg, mComment!!.commenter!!.firstLastName.toString())
                    BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
                } else {
                    if (mComment != null && mComment!!.commenter != null) {
                        if (mPresenter != null) {
                            mPresenter!!.followUserClick(mComment!!.commenter!!.remoteId)
                        }
                    }
                }
            }
        } else {
            if (mActivityLog?.userProfile?.isFollowingThem == true) {
                if (mPresenter != null) {
                    mPresenter!!.unfollowUserClick(mActivityLog!!.userProfile.remoteId)
                }
            } else {
                if (mActivityLog?.userProfile?.isBlocked == true) {
                    var msg = getString(R.string.unblock_user_to_follow)
                    msg = String.format(msg, mActivityLog!!.userProfile.firstLastName.toString())
                    BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
                } else {
                    // Only mActivityLog is checked before the follow request; userProfile is read
                    // without a null check.
                    if (mActivityLog != null) {
                        if (mPresenter != null) {
                            mPresenter!!.followUserClick(mActivityLog!!.userProfile.remoteId)
                        }
                    }
                }
            }
        }
    }

    /**
     * In comment mode, when isCurrentUser accepts the log's userId, this row acts as delete.
     * Otherwise it toggles using showing: true sends a hide request and sets false, false sends a
     * show request and sets true. The flag flips right after the request, before any success or
     * error callback.
     */
    private fun hideObject() {
        if (isUsedForComment) {
            if (mPresenter != null && mPresenter!!.isCurrentUser(mActivityLog?.userId)) {
                deleteObject()
            } else {
                // isUsedForComment is true on this path, so the comment hide and show requests are
                // the ones sent here, using the comment's remoteId.
                if (showing) {
                    if (isUsedForComment) {
                        if (mComment != null) {
                            if (mPresenter != null) {
                                mPresenter!!.hideThisComment(mComment!!.remoteId)
                            }
                        }
                    } else {
                        if (mActivityLog != null) {
                            if (mPresenter != null) {
                                mPresenter!!.hideThisPost(mActivityLog!!.remoteId)
                            }
                        }
                    }
                    showing = false
                } else {
                    if (isUsedForComment) {
                        if (mComment != null) {
                            if (mPresenter != null) {
                                mPresenter!!.showThisComment(mComment!!.remoteId)
                            }
                        }
                    } else {
                        if (mActivityLog != null) {
                            if (mPresenter != null) {
                                mPresenter!!.showThisPost(mActivityLog!!.remoteId)
                            }
                        }
                    }
                    showing = true
                }
            }
        } else {
            // Log mode: the post hide and show requests use the log's remoteId.
            if (showing) {
                if (isUsedForComment) {
                    if (mComment != null) {
                        if (mPresenter != null) {
                            mPresenter!!.hideThisComment(mComment!!.remoteId)
                        }
                    }
                } else {
                    if (mActivityLog != null) {
                        if (mPresenter != null) {
                            mPresenter!!.hideThisPost(mActivityLog!!.remoteId)
                        }
                    }
                }
                showing = false
            } else {
                if (isUsedForComment) {
                    if (mComment != null) {
                        if (mPresenter != null) {
                            mPresenter!!.showThisComment(mComment!!.remoteId)
                        }
                    }
                } else {
                    if (mActivityLog != null) {
                        if (mPresenter != null) {
                            mPresenter!!.showThisPost(mActivityLog!!.remoteId)
                        }
                    }
                }
                showing = true
            }
        }
    }

    /**
     * Does nothing when fragmentManager is null, for example once this fragment has been detached.
     */
    fun launchBlockDialog() {
        val fm = fragmentManager
        if (fm != null) {
            val dialog = BlockDialog.newInstance(
                4102,
                getString(R.string.block_this_user_1),
                getString(R.string.block_info),
                getString(R.string.cancel),
                getString(R.string.BLOCK)
            )
            dialog.show(fm, "BlockDialog")
            // This fragment implements BlockDialog.Listener; onConfirmationBlock below sends the
            // block request once the user confirms.
            dialog.setTargetFragment(this, 0)
        }
    }

    /**
     * Shows a toast with the user's name, sets the cached following flag so the object matches the
     * server, relabels the row as unfollow and closes the dialog. In comment mode mComment is only
     * set in onCreate, so it is still non-null when this runs.
     */
    override fun onFollowSuccess() {
        if (!isAdded || context == null) return
        var msg: String
        if (isUsedForComment) {
            msg = getString(R.string.you_are_now_following)
            msg = String.format(msg, mComment!!.commenter?.firstLastName)
            BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
            if (mComment!!.commenter != null) {
                mComment!!.commenter!!.isFollowingThem = true
            }
        } else {
            if (mActivityLog != null) {
                msg = getString(R.string.you_are_now_following)
                msg = String.format(msg, mActivityLog!!.userProfile.firstLastName)
                BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
                mActivityLog!!.userProfile.isFollowingThem = true
            }
        }
        mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
            .setText(R.string.unfollow_this_user)
        mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_user_slash_solid_4f4f4f_svg))
        dismiss()
    }

    /**
     * Mirror of onFollowSuccess: clears the following flag, relabels the row as follow with the
     * matching icon, then dismisses.
     */
    override fun onUnfollowSuccess() {
        var msg: String
        if (isUsedForComment) {
            msg = getString(R.string.you_are_no_longer_following)
            msg = String.format(msg, mComment!!.commenter?.firstLastName)
            BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
            if (mComment!!.commenter != null) {
                mComment!!.commenter!!.isFollowingThem = false
            }
        } else {
            if (mActivityLog != null) {
                msg = getString(R.string.you_are_no_longer_following)
                msg = String.format(msg, mActivityLog!!.userProfile.firstLastName)
                BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
                mActivityLog!!.userProfile.isFollowingThem = false
            }
        }

        mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
            .setText(R.string.follow_this_user)
        mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_user_profile_solid_4f4f4f_svg))
        dismiss()
    }

    /**
     * The row now offers show with the open-eye icon; the listener's onRefresh lets the caller
     * reload. The dialog stays open so the row can be tapped again.
     */
    override fun onHidePostSuccess() {
        mRootView.findViewById<TextView>(R.id.tvHideShowThisPost)
            .setText(R.string.show_this_post)
        mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_eye_solid_4f4f4f_svg))
        if (logOptionsListener != null) {
            logOptionsListener!!.onRefresh()
        }
        BaseMapToast.makeText(context, getString(R.string.post_hidden), Toast.LENGTH_LONG)
    }

    /**
     * Back to the hide label and eye-slash icon, with a refresh through the listener; the dialog
     * stays open.
     */
    override fun onShowPostSuccess() {
        mRootView.findViewById<TextView>(R.id.tvHideShowThisPost)
            .setText(R.string.hide_this_post)
        mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_eye_slash_solid_4f4f4f_svg))
        if (logOptionsListener != null) {
            logOptionsListener!!.onRefresh()
        }
        BaseMapToast.makeText(context, getString(R.string.post_showing), Toast.LENGTH_LONG)
    }

    /**
     * Tells the listener the comment is now hidden by passing true; onShowCommentSuccess passes
     * false.
     */
    override fun onHideCommentSuccess() {
        mRootView.findViewById<TextView>(R.id.tvHideShowThisPost)
            .setText(R.string.show_this_comment)
        mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_eye_solid_4f4f4f_svg))
        if (logOptionsListener != null) {
            logOptionsListener!!.onHideComment(true)
        }
        BaseMapToast.makeText(context, getString(R.string.comment_hidden), Toast.LENGTH_LONG)
    }

    override fun onShowCommentSuccess() {
        mRootView.findViewById<TextView>(R.id.tvHideShowThisPost)
            .setText(R.string.hide_this_comment)
        mRootView.findViewById<ImageView>(R.id.ivHideShowThisPost)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_eye_slash_solid_4f4f4f_svg))
        if (logOptionsListener != null) {
            logOptionsListener!!.onHideComment(false)
        }
        BaseMapToast.makeText(context, getString(R.string.comment_showing), Toast.LENGTH_LONG)
    }

    /**
     * Blocking also clears the following flag, so the follow row is reset to its follow label and
     * icon and the block row now offers unblock before the dialog closes.
     */
    override fun onBlockUserSuccess() {
        var msg: String
        if (isUsedForComment) {
            msg = getString(R.string.you_are_now_blocking_this_user)
            msg = String.format(msg, mComment!!.commenter?.firstLastName)
            BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
            if (mComment!!.commenter != null) {
                mComment!!.commenter!!.isFollowingThem = false
            }
            if (mComment!!.commenter != null) {
                mComment!!.commenter!!.isBlocked = true
            }
        } else {
            if (mActivityLog != null) {
                msg = getString(R.string.you_are_now_blocking_this_user)
                msg = String.format(msg, mActivityLog!!.userProfile.firstLastName)
                BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
                mActivityLog!!.userProfile.isFollowingThem = false
                mActivityLog!!.userProfile.isBlocked = true
            }
        }
        mRootView.findViewById<TextView>(R.id.tvFollowUnfollowThisUser)
            .setText(R.string.follow_this_user)
        mRootView.findViewById<ImageView>(R.id.ivFollowUnfollowThisUser)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_user_profile_solid_4f4f4f_svg))
        mRootView.findViewById<TextView>(R.id.tvBlockUnblockThisUser)
            .setText(R.string.unblock_this_user)
        dismiss()
    }

    /**
     * Clears both following and blocked flags, but only the block row is relabeled before the
     * dialog closes.
     */
    override fun onUnblockUserSuccess() {

        var msg: String
        if (isUsedForComment) {
            msg = getString(R.string.you_are_no_longer_blocking_this_user)
            msg = String.format(msg, mComment!!.commenter?.firstLastName)
            BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
            mComment!!.commenter?.isFollowingThem = false
            mComment!!.commenter?.isBlocked = false
        } else {
            if (mActivityLog != null) {
                msg = getString(R.string.you_are_no_longer_blocking_this_user)
                msg = String.format(msg, mActivityLog!!.userProfile.firstLastName)
                BaseMapToast.makeText(context, msg, Toast.LENGTH_SHORT)
                mActivityLog!!.userProfile.isFollowingThem = false
                mActivityLog!!.userProfile.isBlocked = false
            }
        }
        mRootView.findViewById<TextView>(R.id.tvBlockUnblockThisUser)
            .setText(R.string.block_this_user)
        dismiss()
    }

    /**
     * The only place mPresenter is set; every presenter call checks it for null and does nothing
     * until it is set.
     */
    override fun setPresenter(presenter: LogOptionsContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * The callback can arrive after the dialog was dismissed; getString on a detached fragment
     * throws IllegalStateException, so the toast is shown only while attached.
     */
    override fun onNetworkError(throwable: Throwable) {
        if (isAdded && context != null) {
            BaseMapToast.makeText(
                context,
                getString(R.string.something_went_wrong_try_again),
                Toast.LENGTH_SHORT
            )
        }
    }

    /**
     * Sends the block with the commenter's or profile owner's remoteId; the result comes back
     * through onBlockUserSuccess or onNetworkError.
     */
    override fun onConfirmationBlock() {
        if (isUsedForComment) {
            if (mComment?.commenter != null) {
                if (mPresenter != null) {
                    mPresenter!!.blockThisUser(mComment!!.commenter!!.remoteId)
                }
            }
        } else {
            if (mActivityLog != null) {
                if (mPresenter != null) {
                    mPresenter!!.blockThisUser(mActivityLog!!.userProfile.remoteId)
                }
            }
        }
    }

    /**
     * Cancelling leaves every flag and label unchanged.
     */
    override fun onConfirmationCancel() {
        //not used
    }

    /**
     * Implemented by the target fragment. The report and share calls arrive before this dialog
     * dismisses; onRefresh and onHideComment arrive while it stays open after a hide/show success.
     */
    interface LogOptionsListener {
        fun reportThisLogClick()
        fun reportThisUserClick()
        fun onSharePhoto()
        fun onShareMarker()
        fun onShareTrack()
        fun onHideComment(hide: Boolean)
        fun launchConfirmationDeleteCommentDialog()
        fun onRefresh()
    }

    companion object {

        const val TAG = "NonPersonalLogOptionsFragment"
        private const val ARG_NON_PERSONAL_ACTIVITY_LOG = "non_personal_activity_log"
        private const val ARG_NON_PERSONAL_ACTIVITY_LOG_COMMENT = "non_personal_activity_comment"

        @JvmOverloads
        fun newInstance(
            log: ActivityLog?,
            comment: Comment? = null
        ): NonPersonalLogOptionsFragment {
            val fragment = NonPersonalLogOptionsFragment()
            val args = Bundle()
            args.putParcelable(ARG_NON_PERSONAL_ACTIVITY_LOG, log)
            args.putParcelable(ARG_NON_PERSONAL_ACTIVITY_LOG_COMMENT, comment)
            fragment.arguments = args
            return fragment
        }
    }
}
