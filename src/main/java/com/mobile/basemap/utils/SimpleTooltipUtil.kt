/*
 * Builds modal, non-animated tooltips anchored to a view, using a custom content layout through
 * the SimpleTooltip builder. createTooltip unpacks a TooltipDefinition into createCustomTooltip.
 * That method configures the builder, builds the tooltip, and then looks up views inside it to set
 * texts, colours, background, image and button behaviour. Any dismiss listener passed in is
 * attached before build. The tooltip is only built and returned; nothing here calls show.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.ui.TooltipDefinition
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip.OnDismissListener

object SimpleTooltipUtil {

    /**
     * These values are compared against the definition's theme, and any value other than DARK gets
     * the light styling.
     */
    object Theme {
        const val DARK = 0
        const val LIGHT = 1
    }

    private fun createCustomTooltip(
        context: Context,
        target: View,
        resTitleId: Int,
        resSubtitleId: Int,
        resButtonTitleId: Int,
        gravity: Int,
        theme: Int,
        arrowDirection: Int,
        dismissListener: OnDismissListener?,
        hideTitle: Boolean,
        resMarginId: Int,
        showLeftButton: Boolean,
        resLeftButtonTitleId: Int,
        drawable: Int,
        hideImage: Boolean
    ): SimpleTooltip {

        // For each theme, textColor goes to the title, backgroundColor (its last assignment) to
        // the subtitle text, and arrowColor to the arrow.
        var backgroundColor: Int
        val textColor: Int
        val arrowColor: Int
        if (theme == Theme.DARK) {
            backgroundColor = ContextCompat.getColor(target.context, R.color.off_white)
            textColor = ContextCompat.getColor(target.context, R.color.basemapGreen2)
            backgroundColor = ContextCompat.getColor(target.context, R.color.White)
            arrowColor = ContextCompat.getColor(target.context, R.color.basemapGreen2)
        } else {
            backgroundColor = ContextCompat.getColor(target.context, R.color.Black)
            textColor = ContextCompat.getColor(target.context, R.color.basemapGreen)
            backgroundColor = ContextCompat.getColor(target.context, R.color.Black)
            arrowColor = ContextCompat.getColor(target.context, R.color.White)
        }

        // The title TextView named in contentView receives this builder text and colour, and the
        // code later sets it again with resTitleId and the theme's textColor.
        val builder = SimpleTooltip.Builder(context)
            .anchorView(target)
            .text(resTitleId)
            .gravity(gravity)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(false)
            .textColor(ContextCompat.getColor(target.context, R.color.black1))
            .modal(true)
            .showArrow(true)
            .backgroundColor(ContextCompat.getColor(target.context, R.color.off_white))
            .arrowColor(arrowColor)
            .arrowDirection(arrowDirection)
            .animated(false)
            .margin(resMarginId)
            .contentView(R.layout.tooltip_custom, R.id.title_custom_tooltip)
            .focusable(true)

        // The listener is optional; without it the tooltip is dismissed without notifying anyone.
        if (dismissListener != null) {
            builder.onDismissListener(dismissListener)
        }

        builder.maxWidth(R.dimen.simpletooltip_max_width2)

        // This overrides the earlier true, so outside touches no longer dismiss the tooltip and
        // only the buttons and close icon below do.
        builder.dismissOnOutsideTouch(false)

        // Views can only be looked up after build, because the builder inflates the content
        // layout.
        val tooltip = builder.build()
        if (hideTitle) {
            val tvTitle = tooltip.findViewById<TextView>(R.id.title_custom_tooltip)
            tvTitle.gone()
        }
        val llTooltip = tooltip.findViewById<LinearLayout>(R.id.layout_custom_tooltip)
        if (theme == Theme.DARK) llTooltip.setBackgroundResource(R.drawable.bg_tooltip)
        else llTooltip.setBackgroundResource(R.drawable.bg_tooltip_white)

        val content = tooltip.findViewById<TextView>(R.id.subtitle_custom_tooltip)
        content.setText(resSubtitleId)
        val title = tooltip.findViewById<TextView>(R.id.title_custom_tooltip)
        title.setTextColor(textColor)
        content.setTextColor(backgroundColor)

        title.setText(resTitleId)
        // The main button dismisses only while the tooltip is still showing, whereas the close
        // icon and the left button dismiss without that check.
        val button = tooltip.findViewById<Button>(R.id.btn_custom_tooltip)

        val mImageView = tooltip.findViewById<ImageView>(R.id.ivTutorialImage)
        mImageView.setBackgroundResource(drawable)

        if(hideImage) mImageView.gone()

        button.setText(resButtonTitleId)
        tooltip.findViewById<View>(R.id.btn_custom_tooltip).setOnClickListener {
            if (tooltip.isShowing) {
                tooltip.dismiss()
            }
        }
        val ivCloseToolTip = tooltip.findViewById<ImageView>(R.id.ivCloseToolTip)
        ivCloseToolTip.setOnClickListener {
            tooltip.dismiss()
        }

        // The left button is made visible only on request, because its text and click handler are
        // set only in that branch.
        val leftButton = tooltip.findViewById<Button>(R.id.btn_left_custom_tooltip)
        if (showLeftButton) {
            leftButton.show()
            leftButton.setText(resLeftButtonTitleId)
            tooltip.findViewById<View>(R.id.btn_left_custom_tooltip).setOnClickListener {
                tooltip.dismiss()
            }
        } else {
            leftButton.gone()
        }

        return tooltip
    }

    /**
     * Maps the definition's fields one to one onto createCustomTooltip; hideImage is the only
     * value obtained through a method call.
     */
    fun createTooltip(context: Context, tooltipDefinition: TooltipDefinition, dismissListener: OnDismissListener?): SimpleTooltip =
        createCustomTooltip(
            context,
            tooltipDefinition.element,
            tooltipDefinition.resTitleId,
            tooltipDefinition.resSubTitleId,
            tooltipDefinition.resButtonTitleId,
            tooltipDefinition.gravity,
            tooltipDefinition.theme,
            tooltipDefinition.arrowDirection,
            dismissListener,
            tooltipDefinition.isHideTitle,
            tooltipDefinition.resMarginId,
            tooltipDefinition.isShowLeftButton,
            tooltipDefinition.resLeftButtonTitleId,
            tooltipDefinition.tutorialImage,
            tooltipDefinition.hideImage()
        )
}
