/*
 * Builds GearDrop tutorial tooltips with the SimpleTooltip library around a custom layout. The
 * public overload unpacks a GearDropTooltip definition into the private builder. That builder
 * configures an anchored, modal tooltip with a green arrow, builds it, then fills the inflated
 * layout: header images, a title, four subtitles, a close icon and a confirm button. The tooltip
 * is returned built but not shown, and the confirm button gets its text but no click handler, so
 * the caller decides when to show it and what the button does.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.ui.GearDropTooltip
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

/**
 * Util class for Geardrop Tooltips
 */
object GearDropTooltipUtil {

  /**
   * The text and image arguments are resource ids, passed to setText and setBackgroundResource
   * rather than given as strings or drawables.
   */
  private fun createGearDropTooltip(context: Context, viewToPointTo: View,
                                    headerTextImage: Int,
                                    headerImage: Int, showHeaderTextAndImage: Boolean,
                                    titleText: Int,
                                    subTitleText: Int, subTitleTextTwo: Int,
                                    subTitleTextThree: Int, subTitleTextFour: Int,
                                    showMultipleSubTitles: Boolean,
                                    buttonText: Int,
                                    gravity: Int, arrowDirection: Int, dismissListener:
                                    SimpleTooltip.OnDismissListener?
                                    , margin: Int, hideX: Boolean): SimpleTooltip {
    // Colours are resolved through the anchor view's context, not the context argument.
    val color: Int = ContextCompat.getColor(viewToPointTo.context, R.color.basemapGreen2)
    val tooltipBuilder = SimpleTooltip.Builder(context)
            .anchorView(viewToPointTo)
            .text(titleText)
            .gravity(gravity)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(false)
            .textColor(ContextCompat.getColor(viewToPointTo.context, R.color.black1))
            .modal(true)
            .showArrow(true)
            .arrowColor(color)
            .arrowDirection(arrowDirection)
            .animated(false)
            .margin(margin)
            .contentView(R.layout.gear_drop_tutorial)
            .focusable(true)
    // The dismiss listener is attached only when one is given.
    dismissListener?.let { tooltipBuilder.onDismissListener(it) }
    val dimensionPaddingPixelSize = R.dimen.simpletooltip_max_width2
    tooltipBuilder.maxWidth(dimensionPaddingPixelSize)
    // This later call overrides the dismissOnOutsideTouch(true) set above, so, together with
    // dismissOnInsideTouch(false), touches outside or inside the tooltip do not close it.
    tooltipBuilder.dismissOnOutsideTouch(false)
    // The lookups below run on the built tooltip, which holds the inflated gear_drop_tutorial
    // layout.
    var tooltip = tooltipBuilder.build()

    tooltip.findViewById<ConstraintLayout>(R.id.geardrop_tooltip_layout)
            .setBackgroundResource(R.drawable.bg_tooltip)

    val ivClose: ImageView = tooltip.findViewById(R.id.ivCloseToolTip);
    // hideX removes the close icon; otherwise tapping the icon dismisses the tooltip.
    if (hideX) {
      ivClose.gone()
    } else {
      ivClose.setOnClickListener({ tooltip.dismiss() })
    }
    val ivHeaderText: ImageView = tooltip.findViewById(R.id.ivHeaderText);
    val ivHeaderImage: ImageView = tooltip.findViewById(R.id.ivHeaderImage);

    // When showHeaderTextAndImage is false, both header images are removed and their resource
    // arguments are ignored.
    if (showHeaderTextAndImage) {
      ivHeaderText.setBackgroundResource(headerTextImage)
      ivHeaderImage.setBackgroundResource(headerImage)
    } else {
      ivHeaderText.gone()
      ivHeaderImage.gone()
    }

    // Every text view is filled, including the ones hidden below, so each title and subtitle id
    // must be a valid string resource.
    val title: TextView = tooltip.findViewById(R.id.title_text);
    title.setText(titleText)
    val subText_one: TextView = tooltip.findViewById(R.id.subtitle_text);
    subText_one.setText(subTitleText)
    val subText_two: TextView = tooltip.findViewById(R.id.subtitle_text_2);
    subText_two.setText(subTitleTextTwo)
    val subText_three: TextView = tooltip.findViewById(R.id.subtitle_text_3);
    subText_three.setText(subTitleTextThree)
    val subText_four: TextView = tooltip.findViewById(R.id.subtitle_text_4);
    subText_four.setText(subTitleTextFour)

    // Without multiple subtitles, the title and the third and fourth subtitles are hidden, leaving
    // the header, the first two subtitles and the button.
    if (!showMultipleSubTitles) {
      title.gone()
      subText_three.gone()
      subText_four.gone()
    }

    // Only the label is set; no click listener is attached here.
    val confirmButton: Button = tooltip.findViewById(R.id.confirmButton);
    confirmButton.setText(buttonText)


    return tooltip
  }

  /**
   * Forwards every field of the definition in parameter order; this overload requires a dismiss
   * listener, though the private builder also accepts null.
   */
  fun createGearDropTooltip(context: Context, tooltipDefinition: GearDropTooltip,
                                    dismissListener: SimpleTooltip.OnDismissListener): SimpleTooltip {
    return createGearDropTooltip(context, tooltipDefinition.viewToPointTo,
            tooltipDefinition.headerTextImage,
            tooltipDefinition.headerImage, tooltipDefinition.showHeaderTextAndImage, tooltipDefinition.titleText,
            tooltipDefinition.subTitleText, tooltipDefinition.subTitleTextTwo,
            tooltipDefinition.subTitleTextThree, tooltipDefinition.subTitleTextFour,
            tooltipDefinition.showMultipleSubTitles,
            tooltipDefinition.buttonText, tooltipDefinition.gravity, tooltipDefinition.arrowDirection,
            dismissListener, tooltipDefinition.margin, tooltipDefinition.hideX)
  }
}
