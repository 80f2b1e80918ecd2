/*
 * Builds one card on the subscription screen that can be expanded and collapsed, and fills it from
 * a subscription plan and the user's state. Callers first pass plan-type flags to setupUI, which
 * picks the visible views and colours and wires the expand and collapse clicks. Then
 * setSubscription writes the price and wires the select button, and setCurrentSubscriptions swaps
 * that button for a status label when the user already owns the plan. Expand and collapse run as
 * height animations that share the mAnimating flag, so a second toggle is ignored while one is
 * running.
 */
package com.mobile.basemap.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserSubscriptions
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.enums.TrialStatusEnum
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan
import com.mobile.basemap.fragments.SignUpModeFragment
import com.mobile.basemap.fragments.SubscriptionsFragment
import com.mobile.basemap.gone
import com.mobile.basemap.getSafeString
import com.mobile.basemap.invisible
import com.mobile.basemap.isGone
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show

/**
 * All child views come from the inflated layout and are looked up by id on each call rather than
 * cached, so every lookup is null-safe and a missing view is skipped without error.
 */
class SubscriptionExpandableView : ConstraintLayout {
    /**
     * Every optional view that setupUI resets before showing the subset for the chosen plan type;
     * an id left out of this list keeps whatever visibility it had from an earlier setupUI call.
     */
    private val allItems = listOf(
        R.id.subscription_expandable_item_price_label_bold,
        R.id.subscription_expandable_item_price_label_regular,
        R.id.subscription_expandable_item_price_label_basic,
        R.id.subscription_expandable_item_bundle_label,
        R.id.subscription_expandable_item_pro_label,
        R.id.subscription_expandable_item_bundle_text,
        R.id.subscription_expandable_item_pro_text,
        R.id.subscription_expandable_item_global_rescue_text,
        R.id.subscription_expandable_item_basic_text,
        R.id.subscription_expandable_item_pro_badge,
        R.id.subscription_expandable_item_global_rescue_logo,
        R.id.subscription_expandable_item_auto_renew_label,
        R.id.subscription_expandable_item_basic_label,
        R.id.subscription_expandable_item_hunt_research_text,
        R.id.subscription_expandable_item_hunt_research_label,
        R.id.subscription_expandable_item_global_rescue_label,
        R.id.subscription_expandable_item_sale_tag
    )

    /**
     * Views shown for the bundle card; it uses the bold price label, where the pro, hunt research
     * and global rescue cards use the regular one.
     */
    private val proBundleVisibleItems = listOf(
        R.id.subscription_expandable_item_bundle_label,
        R.id.subscription_expandable_item_price_label_bold,
        R.id.subscription_expandable_item_bundle_text,
        R.id.subscription_expandable_item_pro_badge,
        R.id.subscription_expandable_item_auto_renew_label
    )

    private val proVisibleItems = listOf(
        R.id.subscription_expandable_item_price_label_regular,
        R.id.subscription_expandable_item_pro_label,
        R.id.subscription_expandable_item_pro_text,
        R.id.subscription_expandable_item_pro_badge,
        R.id.subscription_expandable_item_auto_renew_label
    )

    /**
     * The basic card uses its own price label, which setSubscription overwrites with the
     * current-plan text.
     */
    private val basicVisibleItems = listOf(
        R.id.subscription_expandable_item_price_label_basic,
        R.id.subscription_expandable_item_basic_text,
        R.id.subscription_expandable_item_basic_label
    )

    /**
     * The auto-renew id appears twice here; showAll only makes each listed view visible, so repeating an
     * id has no further effect.
     */
    private val huntResearchVisibleItems = listOf(
        R.id.subscription_expandable_item_price_label_regular,
        R.id.subscription_expandable_item_auto_renew_label,
        R.id.subscription_expandable_item_hunt_research_text,
        R.id.subscription_expandable_item_hunt_research_label,
        R.id.subscription_expandable_item_auto_renew_label
    )

    /**
     * Only the global rescue card includes the sale tag.
     */
    private val globalRescueItems = listOf(
        R.id.subscription_expandable_item_price_label_regular,
        R.id.subscription_expandable_item_global_rescue_text,
        R.id.subscription_expandable_item_global_rescue_logo,
        R.id.subscription_expandable_item_auto_renew_label,
        R.id.subscription_expandable_item_global_rescue_label,
        R.id.subscription_expandable_item_sale_tag
    )

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * All three constructors route here; the layout is inflated with this view as its parent, so
     * every findViewById below searches the inflated children.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        View.inflate(context, R.layout.subscription_expandable_item, this)
    }

    /**
     * The flags are not exclusive: each true flag adds its views on top of the others, and later
     * blocks overwrite the header tint, dropdown icon and button tint set by earlier ones. The
     * null default and false behave the same everywhere except for basic, which setupUIExpand
     * checks for null.
     */
    fun setupUI(proBundle: Boolean? = null,
                pro: Boolean? = null,
                basic: Boolean? = null,
                huntResearch: Boolean? = null,
                globalRescue: Boolean? = null) {
        // Reset step: everything in allItems is passed to gone() first, so calling setupUI again
        // with other flags does not leave views from the previous plan type showing.
        allItems.forEach { id -> findViewById<View>(id)?.gone() }

        // The bundle card keeps the default header and changes only the expanded area's
        // background.
        if (proBundle == true) {
            showAll(proBundleVisibleItems)
            findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)?.background =
                ContextCompat.getDrawable(context, R.drawable.subscription_expanded_view_background_green_border)
        }

        if (pro == true) {
            showAll(proVisibleItems)
            findViewById<CardView>(R.id.subscription_expandable_item_header)?.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.subscriptions_gray))
            findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_subscription_dropdown_gray)
            )
        }

        if (basic == true) {
            showAll(basicVisibleItems)
            findViewById<CardView>(R.id.subscription_expandable_item_header)?.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.subscriptions_light_gray))
            findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_subscription_dropdown_light_gray)
            )
        }

        // Hunt research and global rescue both tint the select button as well as the header; the
        // other cards leave the button tint from the layout.
        if (huntResearch == true) {
            showAll(huntResearchVisibleItems)
            findViewById<CardView>(R.id.subscription_expandable_item_header)?.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.subscriptions_gray))
            findViewById<Button>(R.id.subscription_expandable_item_button_select)?.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.basemapOrange))

            findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_subscription_dropdown_gray)
            )

            // Recolours part of the description text. This runs on every setupUI call with
            // huntResearch set, and each call rebuilds the spannable from the current text.
            findViewById<TextView>(R.id.subscription_expandable_item_hunt_research_text)?.apply {
                val color = ContextCompat.getColor(context, R.color.eastmans_orange)
                val spannable = Spannable.Factory.getInstance().newSpannable(text)
                // Each regex match adds a colour span and a typeface span. Both spans run from the
                // start of the match to the end of the whole text, not to the end of the match.
                // For example, with a 60-character text and a match at index 40, characters 40 to
                // 59 are styled.
                val keywords = "EASTMANS".toRegex().findAll(spannable)
                for (word in keywords) {
                    spannable.setSpan(ForegroundColorSpan(color), word.range.first, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val font = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    spannable.setSpan(CustomTypefaceSpan("", font), word.range.first, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                setText(spannable)
            }
        }

        // The global rescue styling mirrors hunt research, apart from the button colour and the
        // sale tag shown through globalRescueItems.
        if (globalRescue == true) {
            showAll(globalRescueItems)
            findViewById<CardView>(R.id.subscription_expandable_item_header)?.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.subscriptions_gray))
            findViewById<Button>(R.id.subscription_expandable_item_button_select)?.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.Red))

            findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_subscription_dropdown_gray)
            )
        }

        // The feature table gets one merged flag for pro or basic, so it cannot tell those two
        // cards apart; hunt research and global rescue are passed through, including null.
        findViewById<SubscriptionsFeatureTable>(R.id.subscription_expandable_item_table_layout)?.setupUI(
            pro == true || basic == true,
            huntResearch,
            globalRescue
        )

        // The basic flag is captured in the click lambdas here and below, so setupUIExpand sees
        // the value from the last setupUI call when a tap happens.
        findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.apply {
            setSafeOnClickListener {
                setupUIExpand(basic)
            }
        }

        // Three entry points toggle the card: the dropdown icon only expands, the up arrow only
        // collapses, and a tap on the card itself picks a direction from the expanded layout's
        // current isGone state.
        val closeExpandable = findViewById<ImageView>(R.id.subscription_expandable_item_up_arrow)
        closeExpandable.setSafeOnClickListener {
            setupUICollapse()
        }
        setSafeOnClickListener {
            val hide = findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)

            if (hide?.isGone() == true)
                setupUIExpand(basic)
            else
                setupUICollapse()
        }
    }

    /**
     * Set to true by each animation's onAnimationStart and back to false by its onAnimationEnd;
     * both setupUIExpand and setupUICollapse return early while it is true.
     */
    private var mAnimating = false
    /**
     * The parameter b is the basic flag from setupUI.
     */
    private fun setupUIExpand(b: Boolean?) {
        if (mAnimating)
            return

        // Expands only from the gone state, so a second expand request on an open card does
        // nothing.
        if (findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)?.isGone() != true) return

        // The dropdown icon is hidden here and shown again only when a collapse animation ends.
        findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.gone()
        findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)?.expand()
        // Terms of use are shown only when no basic flag was given
        if (b == null) {
            findViewById<TextView>(R.id.subscription_expandable_item_terms_of_use)?.show()
        }
    }

    /**
     * Mirrors setupUIExpand: it does nothing while animating or when the expanded layout is
     * already gone.
     */
    private fun setupUICollapse() {
        if (mAnimating)
            return

        // This return leaves setupUICollapse itself, because apply is inline, so collapse is never
        // called on a layout that is already gone.
        findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)?.apply {
            if (isGone()) return
        }
        findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)?.collapse()
    }

    /**
     * Must run after setupUI, because it writes into labels and the button that setupUI chose to
     * show. Plan durations are matched by type "Y" or "M", not obsolete and country id 1, and the
     * first match in list order wins.
     */
    fun setSubscription(
        subscriptionPlan: SubscriptionPlan,
        yearly: Boolean,
        listener: SubscriptionsFragment.Listener,
        userProfile: UserProfile
    ) {
        // Any plan id not listed falls through with no price set, but its select button is still
        // wired below.
        when (subscriptionPlan.id) {
            // Basic
            1 -> {
                if (!userProfile.isSubscribedToPro) {
                    findViewById<TextView>(R.id.subscription_expandable_item_price_label_basic)?.text =
                        context.getSafeString(R.string.subscriptions_current_plan)
                }
                // The basic plan returns here, so its select button never gets a click listener
                // from this method.
                return
            }
            // Pro bundle
            44 -> {
                // The bundle price goes into the bold label, the one shown by
                // proBundleVisibleItems. For example, a yearly duration with cost 99.99 is
                // formatted through the yearly pricing string.
                if (yearly) {
                    val planDuration =
                        subscriptionPlan.subscriptionPlanDuration?.firstOrNull { it.durationType == "Y" && !it.isObsolete && it.countryId == 1 }
                    planDuration?.let {
                        findViewById<TextView>(R.id.subscription_expandable_item_price_label_bold)?.text =
                            context.getSafeString(R.string.subscriptions_pricing_year, it.cost)
                    }
                } else {
                    val planDuration =
                        subscriptionPlan.subscriptionPlanDuration?.firstOrNull { it.durationType == "M" && !it.isObsolete && it.countryId == 1 }
                    planDuration?.let {
                        findViewById<TextView>(R.id.subscription_expandable_item_price_label_bold)?.text =
                            context.getSafeString(R.string.subscriptions_pricing_month, it.cost)
                    }
                }
            }

            // Hunt research, global rescue
            8,
            32 -> {
                // These two plans always show the yearly price, whatever the yearly argument is.
                val planDuration =
                    subscriptionPlan.subscriptionPlanDuration?.firstOrNull { it.durationType == "Y" && !it.isObsolete && it.countryId == 1 }
                planDuration?.let {
                    findViewById<TextView>(R.id.subscription_expandable_item_price_label_regular)?.text =
                        context.getSafeString(R.string.subscriptions_pricing_year, it.cost)
                }
            }

            // Pro
            4 -> {
                if (yearly) {
                    // The yearly pro price also requires the duration id "12"; the monthly branch
                    // and the button wiring below do not use that condition.
                    val planDuration =
                        subscriptionPlan.subscriptionPlanDuration?.firstOrNull { it.durationType == "Y" && !it.isObsolete && it.id == "12" && it.countryId == 1 }
                    planDuration?.let {
                        findViewById<TextView>(R.id.subscription_expandable_item_price_label_regular)?.text =
                            context.getSafeString(R.string.subscriptions_pricing_year, it.cost)
                    }
                } else {
                    val planDuration =
                        subscriptionPlan.subscriptionPlanDuration?.firstOrNull { it.durationType == "M" && !it.isObsolete && it.countryId == 1 }
                    planDuration?.let {
                        findViewById<TextView>(R.id.subscription_expandable_item_price_label_regular)?.text =
                            context.getSafeString(R.string.subscriptions_pricing_month, it.cost)
                    }
                }
            }
        }

        // Each branch reads subscriptionPlanDuration without a null check. If no duration matches,
        // no listener is attached, and any listener from an earlier call stays in place.
        findViewById<Button>(R.id.subscription_expandable_item_button_select)?.apply {
            if (yearly) {
                val planDuration =
                    subscriptionPlan.subscriptionPlanDuration.firstOrNull { it.durationType == "Y" && !it.isObsolete && it.countryId == 1 }
                // Listener choice is ordered: a DeviceId login goes to sign-up first, then a
                // current trial goes to the upgrade dialog, and anyone else goes straight to
                // purchase. The chosen duration is passed on in every case.
                planDuration?.let { duration ->
                    if (userProfile.loginProvider == LoginProviderEnum.DeviceId) {
                        // The sign-up mode is always PRO_YEAR here, and PRO_MONTH in the monthly
                        // branch, whichever plan this card shows.
                        setOnClickListener { listener.launchSignUpModeFragment(SignUpModeFragment.ModeAccountCreationEnum.PRO_YEAR, duration)  }
                    } else if (userProfile.trialStatus == TrialStatusEnum.Current) {
                        setOnClickListener { listener.launchUpgradeToProDialog(duration)  }
                    } else {
                        setOnClickListener { listener.onSubscriptionPlanPurchaseClick(duration)  }
                    }
                }
            } else {
                val planDuration =
                    subscriptionPlan.subscriptionPlanDuration.firstOrNull { it.durationType == "M" && !it.isObsolete && it.countryId == 1 }
                planDuration?.let { duration ->
                    if (userProfile.loginProvider == LoginProviderEnum.DeviceId) {
                        setOnClickListener { listener.launchSignUpModeFragment(SignUpModeFragment.ModeAccountCreationEnum.PRO_MONTH, duration)  }
                    } else if (userProfile.trialStatus == TrialStatusEnum.Current) {
                        setOnClickListener { listener.launchUpgradeToProDialog(duration)  }
                    } else {
                        setOnClickListener { listener.onSubscriptionPlanPurchaseClick(duration)  }
                    }
                }
            }
        }
    }

    /**
     * Call after setSubscription. When the user already owns the plan or has it through the
     * bundle, this replaces the select button with a status label; otherwise it leaves the button
     * as it is. The flags should match the ones given to setupUI so that the right rules apply.
     */
    fun setCurrentSubscriptions(
        proBundle: Boolean? = null,
        pro: Boolean? = null,
        huntResearch: Boolean? = null,
        globalRescue: Boolean? = null,
        userSubscriptions: UserSubscriptions) {

        // Owning pro directly is checked before the bundle, so a user with both sees the
        // subscribed label and not the included one.
        if (pro == true) {
            if (userSubscriptions.getUserSubscriptionPlanById(4) != null) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_subscribed)?.show()
            } else if (userSubscriptions.hasProBundle()) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_included)?.show()
            }
        }

        // The bundle case shows the subscribed label in black. If the user instead owns any of
        // plans 4, 8 or 32, the bundle is shown as not available rather than offered.
        if (proBundle == true) {
            if (userSubscriptions.hasProBundle()) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_subscribed)?.show()
                findViewById<TextView>(R.id.subscription_expandable_item_subscribed)?.setTextColor(ContextCompat.getColor(context, R.color.Black))
            } else if (userSubscriptions.getPlan(4) != null
                || userSubscriptions.getPlan(8) != null
                || userSubscriptions.getPlan(32) != null) {
                // The not-available label is used only by the bundle card.
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_not_available)?.show()
            }
        }

        // Same rule as pro: a direct subscription to plan 8 wins over coverage by the bundle.
        if (huntResearch == true) {
            if (userSubscriptions.getUserSubscriptionPlanById(8) != null) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_subscribed)?.show()
            } else if (userSubscriptions.hasProBundle()) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_included)?.show()
            }
        }

        // Same rule for plan 32.
        if (globalRescue == true) {
            if (userSubscriptions.getUserSubscriptionPlanById(32) != null) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_subscribed)?.show()
            } else if (userSubscriptions.hasProBundle()) {
                findViewById<Button>(R.id.subscription_expandable_item_button_select)?.invisible()
                findViewById<TextView>(R.id.subscription_expandable_item_included)?.show()
            }
        }
    }

    /**
     * Only shows views; hiding is done by the reset at the start of setupUI.
     */
    private fun showAll(items: List<Int>) {
        items.forEach { id ->
            findViewById<View>(id)?.show()
        }
    }

    /**
     * Measures the content to find the height to grow to, then animates layoutParams.height from 1
     * to that value. The animator runs for 500 ms after a 200 ms delay, and mAnimating turns true
     * as soon as the animator is started, before the delay.
     */
    private fun View.expand() {
        val parent = this.parent as View
        // Measuring at the parent's exact width with no height limit gives the full content
        // height. For example, content that wraps to 320 px at this width gives targetHeight 320,
        // so the height animates from 1 to 320.
        this.measure(View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = this.measuredHeight
        val params = this.layoutParams as ConstraintLayout.LayoutParams
        // In ConstraintLayout.LayoutParams a height of 0 means match-constraint, so the layout
        // starts at 1 px instead.
        this.layoutParams.height = 1
        this.visibility = View.VISIBLE
        // When the animation ends, the height stays fixed at targetHeight rather than returning to
        // wrap-content, so content that grows after expanding is not re-measured.
        val animator = ValueAnimator.ofInt(1, targetHeight)
        animator.addUpdateListener {
            params.height = it.animatedValue as Int
            this.layoutParams = params
        }
        animator.duration = 500
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                mAnimating = false
            }
            override fun onAnimationCancel(animation: Animator) {
            }
            override fun onAnimationStart(animation: Animator) {
                mAnimating = true
            }
            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.startDelay = 200
        mAnimating = true
        animator.start()
    }

    /**
     * Animates from the current measured height down to 0. In onAnimationEnd the dropdown icon is
     * shown again and the layout is made gone, which is the state setupUIExpand checks for. Unlike
     * expand, it starts with no delay.
     */
    fun View.collapse() {
        // Uses the last measured height, so the collapse starts from the size the view had at its
        // last layout pass.
        val finalHeight: Int = this.measuredHeight
        val params = this.layoutParams as ConstraintLayout.LayoutParams
        val animator = ValueAnimator.ofInt(finalHeight, 0)
        animator.addUpdateListener {
            params.height = it.animatedValue as Int
            this.layoutParams = params
        }
        animator.duration = 500
        animator.addListener(object : Animator.AnimatorListener {
            // A plain findViewById would resolve against the view being collapsed, so the outer
            // class is named explicitly to look up views across the whole card.
            override fun onAnimationEnd(animation: Animator) {
                this@SubscriptionExpandableView.findViewById<ImageView>(R.id.subscription_expandable_item_dropdown)?.show()
                this@SubscriptionExpandableView.findViewById<ConstraintLayout>(R.id.subscription_expandable_item_expanded_layout)?.gone()
                mAnimating = false
            }
            override fun onAnimationCancel(animation: Animator) {
            }
            override fun onAnimationStart(animation: Animator) {
                mAnimating = true
            }
            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }
}
