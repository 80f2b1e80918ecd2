/*
 * Binds one activity log entry in a feed list to its card and handles the card's social controls:
 * liking, commenting, privacy, option menus and detail screens. The init block wires every button
 * but the privacy icon (wired in bind) once per holder, and each handler reads the log held in
 * mActivityLog, so it acts on whatever log was bound most recently. bind() stores that log and then runs loadLogContent, loadHeaderView,
 * setVisibilityForLike and setVisibilityForComment in that order, because the last two read like
 * and comment state that loadLogContent may have just changed. The nested CommentAdapter shows up
 * to two of the log's comments, merged with locally stored ones, newest first.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ICommentsPresenter
import com.mobile.basemap.ui.ReadMoreTextView
import java.util.Collections

/**
 * Base holder for log cards; subclasses supply the object-type label through mObjectName and fill
 * their own content, using setNotes for the note text. A null presenter turns every
 * presenter-driven action into a no-op, and friendProfile is kept so the three-dot menu stays
 * hidden and comment rows can be told about it.
 */
abstract class AbstractLogViewHolder(private val presenter: ActivityLogContract.Presenter?, view: View, private val mObjectName: String, friendProfile: Boolean) : LogHeaderViewHolder(presenter, view) {

    /**
     * The shared click listener last passed to bind.
     */
    private var listener: View.OnClickListener? = null
    /**
     * The log currently bound to this card; it stays null until the first bind, so every click
     * handler checks it first.
     */
    private var mActivityLog: ActivityLog? = null
    /**
     * Set from the constructor and forwarded to each comment row in CommentAdapter.
     */
    private val mFriendProfile: Boolean

    init {
        mFriendProfile = friendProfile
        // On a friend profile the options menu is removed for every log this holder ever shows,
        // because init runs only once per holder.
        if (friendProfile) view.findViewById<View>(R.id.ivThreeDotOptions).visibility = View.GONE

        // Tapping the empty thumb likes someone else's log. The icons, model, count text and
        // liked-by line all change at once, alongside the presenter call, so the card does not
        // wait for a response. Example: a count of 4 becomes 5 and the line reads "You and 4
        // others have liked this." Tapping your own log opens the list of likers instead.
        view.findViewById<View>(R.id.ivThumbsUp).setOnClickListener {
            // Anonymous users are sent to journal setup before anything else, a check every
            // handler here repeats.
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog == null) return@setOnClickListener
            if (presenter != null && !presenter.isCurrentUser(mActivityLog!!.userId)) {
                setVisibilityForLike(mActivityLog, true)
                presenter.performLogLike(mActivityLog, true)
                mActivityLog!!.setUserLiked(true)
                mActivityLog!!.likeCount = mActivityLog!!.likeCount + 1
                val tvCount = view.findViewById<TextView>(R.id.tvLikeCount)
                tvCount.text = if (mActivityLog!!.likeCount == 0) "0" else mActivityLog!!.likeCount.toString() + ""
                formatLikedByUI(mActivityLog, true)
            } else {
                presenter?.launchLikesFragment(mActivityLog)
            }
        }
        // The reverse of the handler above: tapping the filled thumb unlikes the log, lowers the
        // count by one and swaps the icons back. Your own log again opens the likers list.
        view.findViewById<View>(R.id.ivThumbsUpUserLiked).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog == null) return@setOnClickListener
            if (presenter != null && !presenter.isCurrentUser(mActivityLog!!.userId)) {
                setVisibilityForLike(mActivityLog, false)
                presenter.performLogLike(mActivityLog, false)
                mActivityLog!!.setUserLiked(false)
                mActivityLog!!.likeCount = mActivityLog!!.likeCount - 1
                val tvCount = view.findViewById<TextView>(R.id.tvLikeCount)
                tvCount.text = if (mActivityLog!!.likeCount == 0) "0" else mActivityLog!!.likeCount.toString() + ""
                formatLikedByUI(mActivityLog, false)
            } else {
                presenter?.launchLikesFragment(mActivityLog)
            }
        }
        // Both comment icons open the comment screen. Only one of them is visible at a time, as
        // setVisibilityForComment decides.
        view.findViewById<View>(R.id.ivComments).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog != null) {
                presenter?.launchCommentFragment(mActivityLog)
            }
        }
        view.findViewById<View>(R.id.ivCommentsUserCommented).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            presenter?.launchCommentFragment(mActivityLog)
        }
        // The liked-by name and the trailing text both open the likers list.
        view.findViewById<View>(R.id.tvLastPersonToLike).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog != null) {
                presenter?.launchLikesFragment(mActivityLog)
            }
        }
        view.findViewById<View>(R.id.tvOtherUsersToLike).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog != null) {
                presenter?.launchLikesFragment(mActivityLog)
            }
        }

        // Chooses the menu by ownership: the personal options for the user's own log, the
        // non-personal options for anyone else's.
        view.findViewById<View>(R.id.ivThreeDotOptions).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog == null) return@setOnClickListener
            if (presenter != null && presenter.isCurrentUser(mActivityLog!!.userId)) {
                presenter.launchPersonalLogOptionsFragment(mActivityLog)
            } else {
                presenter?.launchNonPersonalLogOptionsFragment(mActivityLog)
            }
        }
        // logType picks the detail screen: 1 opens photo details, 2 marker details and 3 track
        // details, each told whether the viewer owns the log. Any other value does nothing.
        view.findViewById<View>(R.id.ivInfoButton).setOnClickListener {
            if (presenter != null && presenter.isAnonymousUser()) {
                presenter.launchJournalSetupActivity()
                return@setOnClickListener
            }
            if (mActivityLog == null) return@setOnClickListener
            val logType = mActivityLog!!.logType
            when (logType) {
                1 -> presenter?.launchPhotoDetailsWithWeather(mActivityLog, presenter.isCurrentUser(mActivityLog!!.userId))
                2 -> presenter?.launchMarkerDetailsWithWeather(mActivityLog, presenter.isCurrentUser(mActivityLog!!.userId))
                3 -> presenter?.launchTrackDetailsWithWeather(mActivityLog, presenter.isCurrentUser(mActivityLog!!.userId))
            }
        }
    }

    /**
     * Every view state is set explicitly, for each visibilityId, because recycled holders keep
     * whatever the previous log left behind. For visibilityId 1 the counts are hidden; for 2 and 3
     * they are shown. The map, info and privacy icons appear in full only when the presenter
     * confirms the viewer owns the log and is on their own logs page, and each id then gets its
     * own privacy drawable.
     */
    open fun bind(activityLog: ActivityLog, listener: View.OnClickListener) {

        if (activityLog.visibilityId == 1) {
            view.findViewById<TextView>(R.id.tvLikeCount).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvCommentCount).visibility = View.GONE
            if (presenter != null && presenter.isCurrentUser(activityLog.userId) && presenter.isMyLogsPage) {
                view.findViewById<ImageView>(R.id.ivViewOnMap).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivInfoButton).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivLogPrivacy).setImageResource(R.drawable.ic_lock_solid_4f4f4f_svg)
                view.findViewById<ImageView>(R.id.ivLogPrivacy).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.ivViewOnMap).visibility = View.GONE
                view.findViewById<ImageView>(R.id.ivInfoButton).visibility = View.GONE
            }
        } else if (activityLog.visibilityId == 2) {
            view.findViewById<TextView>(R.id.tvLikeCount).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvCommentCount).visibility = View.VISIBLE
            if (presenter != null && presenter.isCurrentUser(activityLog.userId) && presenter.isMyLogsPage) {
                view.findViewById<ImageView>(R.id.ivViewOnMap).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivInfoButton).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivLogPrivacy).setImageResource(R.drawable.ic_shield_half_solid_4f4f4f_svg)
                view.findViewById<ImageView>(R.id.ivLogPrivacy).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.ivViewOnMap).visibility = View.GONE
                view.findViewById<ImageView>(R.id.ivInfoButton).visibility = View.GONE
            }
        }

        if (activityLog.visibilityId == 3) {
            view.findViewById<TextView>(R.id.tvLikeCount).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvCommentCount).visibility = View.VISIBLE
            if (presenter != null && presenter.isCurrentUser(activityLog.userId) && presenter.isMyLogsPage) {
                view.findViewById<ImageView>(R.id.ivViewOnMap).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivInfoButton).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivLogPrivacy).setImageResource(R.drawable.ic_globe_flat_solid_4f4f4f_svg)
                view.findViewById<ImageView>(R.id.ivLogPrivacy).visibility = View.VISIBLE
            } else {
                // For visibilityId 3, viewers who do not own the log still see the map and info
                // buttons, unlike ids 1 and 2.
                view.findViewById<ImageView>(R.id.ivViewOnMap).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivInfoButton).visibility = View.VISIBLE
            }
        }

        // This must be set before loadLogContent, which returns early while mActivityLog is null.
        // It also means singleActivityLog and mActivityLog are the same object there.
        mActivityLog = activityLog
        view.findViewById<View>(R.id.ivLogPrivacy).setOnClickListener {
            presenter?.launchPrivacySettingsFragment(activityLog.visibilityId, mActivityLog,
                    view.findViewById(R.id.ivLogPrivacy), activityLog.logType)
        }
        view.findViewById<TextView>(R.id.tvObjectTypeName).text = mObjectName
        this.listener = listener

        // Each view carries its log (the pro badge carries the user profile) as a tag, so the
        // single shared listener can tell which item was clicked.
        view.findViewById<View>(R.id.ivViewOnMap).tag = activityLog
        view.findViewById<View>(R.id.tvLikeCount).tag = activityLog
        view.findViewById<View>(R.id.tvCommentCount).tag = activityLog
        view.findViewById<View>(R.id.proBadge).tag = activityLog.userProfile

        view.findViewById<View>(R.id.ivViewOnMap).setOnClickListener(listener)
        view.findViewById<View>(R.id.tvLikeCount).setOnClickListener(listener)
        view.findViewById<View>(R.id.tvCommentCount).setOnClickListener(listener)
        view.findViewById<View>(R.id.proBadge).setOnClickListener(listener)
        loadLogContent(activityLog, listener)

        loadHeaderView(activityLog)
        // These run after loadLogContent so that they use the like and comment flags as adjusted
        // by local data.
        setVisibilityForLike(activityLog, activityLog.isUserLiked)
        setVisibilityForComment(activityLog, activityLog.isUserCommented)
    }

    /**
     * Like controls exist only for visibilityId 2 and 3; any other id, or a null log, hides both
     * thumbs. Only one thumb is visible at a time, so the like count is re-anchored to the right
     * and bottom of whichever is showing. It does this by cloning the current constraints,
     * reconnecting them and applying them back.
     */
    private fun setVisibilityForLike(activityLog: ActivityLog?, userLiked: Boolean) {
        if ((activityLog != null && activityLog.visibilityId == 2) || (activityLog != null && activityLog.visibilityId == 3)) {
            if (userLiked) {
                view.findViewById<View>(R.id.ivThumbsUp).visibility = View.GONE
                view.findViewById<View>(R.id.ivThumbsUpUserLiked).visibility = View.VISIBLE
                val constraintSet = ConstraintSet()
                val constraintLayout = view.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons)
                constraintSet.clone(constraintLayout)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.LEFT, R.id.ivThumbsUpUserLiked, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.BOTTOM, R.id.ivThumbsUpUserLiked, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(constraintLayout)
                formatLikedByUI(activityLog, true)
            } else {
                view.findViewById<View>(R.id.ivThumbsUp).visibility = View.VISIBLE
                view.findViewById<View>(R.id.ivThumbsUpUserLiked).visibility = View.GONE
                val constraintSet = ConstraintSet()
                val constraintLayout = view.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons)
                constraintSet.clone(constraintLayout)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.LEFT, R.id.ivThumbsUp, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvLikeCount, ConstraintSet.BOTTOM, R.id.ivThumbsUp, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(constraintLayout)
                formatLikedByUI(activityLog, false)
            }
        } else {
            view.findViewById<View>(R.id.ivThumbsUp).visibility = View.GONE
            view.findViewById<View>(R.id.ivThumbsUpUserLiked).visibility = View.GONE
        }
    }

    /**
     * Fills the "liked by" line. When the viewer liked the log they are named "You", and likeCount
     * includes them, so the others count is likeCount minus 1. Example: 3 likes gives "You" plus
     * "and 2 others have liked this."; 1 like gives "liked this.". Otherwise, a count of zero
     * makes the line INVISIBLE, keeping its space, and a last liker's full name is shown with the
     * same wording rules. With no last liker the line is GONE.
     */
    private fun formatLikedByUI(activityLog: ActivityLog?, userLiked: Boolean) {
        if (userLiked) {
            view.findViewById<TextView>(R.id.tvLastPersonToLike).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvOtherUsersToLike).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvLastPersonToLike).text = "You"

            val likeCount = activityLog?.likeCount

            if (likeCount == 1) {
                view.findViewById<TextView>(R.id.tvOtherUsersToLike).text = "liked this."
            } else if (likeCount == 2) {
                view.findViewById<TextView>(R.id.tvOtherUsersToLike).text = "and " + (activityLog?.likeCount!! - 1) + " other have liked this."
            } else {
                // A null log falls back to 1 here, which makes the count 0.
                view.findViewById<TextView>(R.id.tvOtherUsersToLike).text = "and " + ((activityLog?.likeCount ?: 1) - 1) + " others have liked this."
            }

        } else if (activityLog != null && activityLog.likeCount == 0) {
            view.findViewById<TextView>(R.id.tvLastPersonToLike).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.tvOtherUsersToLike).visibility = View.INVISIBLE

        } else if (activityLog?.getLastLikedUser() != null) {
            view.findViewById<TextView>(R.id.tvLastPersonToLike).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvOtherUsersToLike).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvLastPersonToLike).text = activityLog.getLastLikedUser().fullName
            when (activityLog.likeCount) {
                1 -> view.findViewById<TextView>(R.id.tvOtherUsersToLike).text = "liked this."
                2 -> view.findViewById<TextView>(R.id.tvOtherUsersToLike).text = "and " + (activityLog.likeCount - 1) + " other have liked this."
                else -> view.findViewById<TextView>(R.id.tvOtherUsersToLike).text = "and " + (activityLog.likeCount - 1) + " others have liked this."
            }
        } else {
            view.findViewById<TextView>(R.id.tvLastPersonToLike).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvOtherUsersToLike).visibility = View.GONE
        }
    }

    /**
     * Same scheme as setVisibilityForLike: comment icons appear only for visibilityId 2 and 3, and
     * the comment count is reconnected beside whichever icon is visible.
     */
    private fun setVisibilityForComment(activityLog: ActivityLog, userCommented: Boolean) {
        if (activityLog.visibilityId == 2 || activityLog.visibilityId == 3) {
            if (userCommented) {
                view.findViewById<View>(R.id.ivComments).visibility = View.GONE
                view.findViewById<View>(R.id.ivCommentsUserCommented).visibility = View.VISIBLE
                val constraintSet = ConstraintSet()
                val constraintLayout = view.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons)
                constraintSet.clone(constraintLayout)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.LEFT, R.id.ivCommentsUserCommented, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.BOTTOM, R.id.ivCommentsUserCommented, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(constraintLayout)
            } else {
                view.findViewById<View>(R.id.ivComments).visibility = View.VISIBLE
                view.findViewById<View>(R.id.ivCommentsUserCommented).visibility = View.GONE
                val constraintSet = ConstraintSet()
                val constraintLayout = view.findViewById<ConstraintLayout>(R.id.lytSocialLogButtons)
                constraintSet.clone(constraintLayout)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.LEFT, R.id.ivComments, ConstraintSet.RIGHT, 0)
                constraintSet.connect(R.id.tvCommentCount, ConstraintSet.BOTTOM, R.id.ivComments, ConstraintSet.BOTTOM, 0)
                constraintSet.applyTo(constraintLayout)
            }
        } else {
            view.findViewById<View>(R.id.ivComments).visibility = View.GONE
            view.findViewById<View>(R.id.ivCommentsUserCommented).visibility = View.GONE
        }
    }

    /**
     * Null and empty notes both hide the view entirely rather than leaving an empty block.
     */
    protected fun setNotes(myNotes: String?) {

        if (myNotes != null && myNotes != "") {
            view.findViewById<ReadMoreTextView>(R.id.tvNotes).visibility = View.VISIBLE
            view.findViewById<ReadMoreTextView>(R.id.tvNotes).text = myNotes
        } else {
            view.findViewById<TextView>(R.id.tvNotes).visibility = View.GONE
        }
    }

    /**
     * Merges locally stored likes and comments into the bound log before the counts are drawn,
     * then fills the comment list and the activity icon and name. Local data is consulted only
     * when visibilityId is not 1.
     */
    private fun loadLogContent(singleActivityLog: ActivityLog, listener: View.OnClickListener) {
        if (mActivityLog == null) return

        var activity: BasemapActivity?
        // Apply the locally stored like state to the log
        if (singleActivityLog.visibilityId != 1) {
            val like = presenter?.getLocalLikeForActivity(mActivityLog)
            if (like != null) {
                // The isUserLiked guards stop a rebind from counting the same local like twice.
                // Example: 4 likes, not liked, with a stored like whose action is not "deleted"
                // becomes liked with 5. A stored "deleted" action on a liked log drops it to
                // unliked and one fewer.
                if ("deleted" != like.action) {
                    if (!mActivityLog!!.isUserLiked) {
                        mActivityLog!!.setUserLiked(true)
                        mActivityLog!!.likeCount = mActivityLog!!.likeCount + 1

                    }
                } else {
                    if (mActivityLog!!.isUserLiked) {
                        mActivityLog!!.setUserLiked(false)
                        mActivityLog!!.likeCount = mActivityLog!!.likeCount - 1
                    }
                }
            }
        }
        val userComments = mutableListOf<Comment>()
        var commentCount = singleActivityLog.getCommentCount()
        if (singleActivityLog.visibilityId != 1) {
            val localComments = presenter?.getAllLocalCommentsForActivity(mActivityLog)
            // Any local comment marks the log as commented by the user, even if all of those
            // comments already have a remote id.
            if (localComments?.isNotEmpty() == true) {
                if (!mActivityLog!!.isUserCommented) {
                    mActivityLog!!.setUserCommented(true)
                }
                var count = 0

                // Comments without a remote id exist only locally
                for (comment in localComments) {
                    if (comment.remoteId == 0L) {
                        userComments.add(comment)
                        count++
                    }
                }
                // Only local-only comments add to the shown count. Example: 3 comments from the
                // server, plus local comments with remote ids 0, 0 and 7, gives 5. The log keeps the
                // server's count, so binding it again does not add them twice.
                commentCount = singleActivityLog.commentCount + count
            }
        }

        // The like count is read after the local merge above, since singleActivityLog is the same
        // object as mActivityLog; the comment count is the one worked out above.
        view.findViewById<TextView>(R.id.tvCommentCount).text = commentCount.toString() + ""
        view.findViewById<TextView>(R.id.tvLikeCount).text = singleActivityLog.getLikeCount().toString() + ""

        // The old adapter is cleared first so a recycled card never shows the previous log's
        // comments. It stays empty if the count is positive but the log carries no comments
        // object.
        view.findViewById<RecyclerView>(R.id.rvComments).adapter = null

        if (commentCount > 0) {
            view.findViewById<RecyclerView>(R.id.rvComments).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.rvComments).layoutManager = LinearLayoutManager(view.findViewById<TextView>(R.id.tvLikeCount).context)

            if (singleActivityLog.comments != null) {
                val comments = singleActivityLog.comments!!.results.toMutableList()
                if (userComments.isNotEmpty()) comments.addAll(userComments)
                // The inner comparator orders by creation time, and the reversal makes the newest
                // comment come first. A comment with no date counts as newer than any dated one,
                // and two undated comments count as equal.
                comments.sortWith(Collections.reverseOrder(Comparator<Comment> { comment1, comment2 ->
                    if (comment1.created != null && comment2.created != null)
                        comment1.created!!.time.compareTo(comment2.created!!.time)
                    else if (comment1.created == null && comment2.created == null)
                        0
                    else if (comment1.created == null)
                        1
                    else
                        -1
                }))
                view.findViewById<RecyclerView>(R.id.rvComments).adapter = CommentAdapter(comments, listener, mActivityLog)
            }
        } else {
            view.findViewById<RecyclerView>(R.id.rvComments).visibility = View.GONE
        }
        // If the presenter has no matching activity, the icon and name are left unchanged. When
        // found, Glide caches the icon on disk and loads it cropped, with no fade animation.
        activity = presenter?.getActivity(singleActivityLog.getActivityId())
        if (activity != null) {
            Glide.with(view.findViewById<TextView>(R.id.tvCommentCount).context)
                    .load(activity.iconUrl)
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .dontAnimate())
                    .into(view.findViewById(R.id.ivActivity))

            view.findViewById<TextView>(R.id.tvActivityName).text = activity.name
        }
    }

    /**
     * An inner class, so it reaches the outer card view, presenter and mFriendProfile. It renders
     * the sorted comment list and gives hidden and deleted comments their own placeholder rows.
     */
    inner class CommentAdapter(private val comments: List<Comment>, private val onClickListener: View.OnClickListener?, private val mLog: ActivityLog?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val COMMENT = 1
        private val HIDE = -2
        private val DELETED = -3

        override fun getItemViewType(position: Int): Int {
            // The hidden flag is tested before the "deleted" action, so a comment that is both
            // shows as hidden.
            return if (comments[position].isHide) {
                HIDE
            } else if ("deleted" == comments[position].getAction()) {
                DELETED
            } else {
                COMMENT
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                HIDE -> {
                    // All three branches inflate using the context of the outer card's ivActivity
                    // view, not the parent's context.
                    val layoutInflater = LayoutInflater.from(view.findViewById<ImageView>(R.id.ivActivity).context)
                    HideCommentViewHolder(layoutInflater, viewGroup)
                }
                DELETED -> {
                    val layoutInflater = LayoutInflater.from(view.findViewById<ImageView>(R.id.ivActivity).context)
                    DeletedCommentViewHolder(layoutInflater, viewGroup)
                }
                else -> {
                    val layoutInflater = LayoutInflater.from(view.findViewById<ImageView>(R.id.ivActivity).context)
                    val view = layoutInflater.inflate(R.layout.recyclerview_item_comment, viewGroup, false)
                    // Normal comment rows require the presenter to also implement
                    // ICommentsPresenter, otherwise this cast throws. A null presenter also fails
                    // here.
                    RecyclerviewCommentViewHolder(presenter as ICommentsPresenter, view)
                }
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The type is recomputed from the data, so each holder is cast to the class that
            // onCreateViewHolder made for that type.
            val viewType = getItemViewType(position)
            when (viewType) {
                HIDE -> (viewHolder as HideCommentViewHolder).bind()
                DELETED -> (viewHolder as DeletedCommentViewHolder).bind()
                COMMENT -> (viewHolder as RecyclerviewCommentViewHolder).bind(comments[position], onClickListener, mLog, mFriendProfile)
            }
        }

        // At most two comments are shown
        override fun getItemCount(): Int {
            // Because the list is sorted newest first, only the two latest comments appear.
            // Example: 5 comments give 2 rows, 1 comment gives 1 row, and an empty list gives
            // none.
            return if (comments.size < 2) comments.size else 2
        }

    }
}
