/*
 * Renders one harvest log entry inside a ConstraintLayout that inflates its own child layout when
 * it is built. The caller passes an ActivityLog to setupUI, which reads the log's JSON fields and
 * picks a hunt type from the log's numeric id. It then uses Gson to parse the JSON into the model
 * class for that hunt type, switches the layout's view groups between shown, gone and invisible,
 * and writes the model's values into text views. Inflation in init has to finish before setupUI
 * runs, because every lookup searches the inflated children.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.common.HarvestUnitsUtil
import com.mobile.basemap.datamodel.harvest.BigGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.SmallGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.TrappingLogObjectModel
import com.mobile.basemap.datamodel.harvest.UplandGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.WaterfowlLogObjectModel
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.show
import com.mobile.basemap.libs.utils.JSONUtils

class HarvestDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Runs inflation at construction time, so the children exist before any caller can reach
     * setupUI.
     */
    init {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Passing this as the root attaches the layout's views directly under this
        // ConstraintLayout, so findViewById on this view finds them.
        inflate(context, R.layout.harvest_log_content, this)
    }

    /**
     * The species, weapon and state strings are written as given, so a null one clears its text
     * view. Each hunt-type branch sets its own groups' visibility on every call, so the same view
     * can be refilled for a different log.
     */
    fun setupUI(
        activityLog: ActivityLog,
        species: String?,
        weapon: String?,
        state: String?
    ) {
        val logFieldsJson = activityLog.logFieldsJson
        // A log with no JSON fields has nothing to show, so the whole view collapses and no child
        // is touched.
        if (logFieldsJson == null) {
            this@HarvestDetailsView.visibility = GONE
            return
        }
        this@HarvestDetailsView.visibility = VISIBLE
        // The id is used as an index into the enum's declared order: id 0 maps to the first
        // constant. An id outside the enum's range throws ArrayIndexOutOfBoundsException. The
        // constant's name is shown unchanged as the hunt type label.
        val huntType = HuntTypeId.values()[activityLog.huntTypeId]
        findViewById<TextView>(R.id.tvHarvestLogHuntType).text = huntType.name
        findViewById<TextView>(R.id.tvHarvestLogWeapon).text = weapon
        findViewById<TextView>(R.id.tvHarvestLogSpecies).text = species
        findViewById<TextView>(R.id.tvHarvestLogStateProvince).text = state
        // Each branch parses the same JSON into a different model class. The else branch leaves
        // every group's visibility as a previous call left it.
        when (huntType) {
            HuntTypeId.BigGame -> {
                val bigGameModel = JSONUtils.GSON.fromJson(
                    logFieldsJson,
                    BigGameLogObjectModel::class.java
                )
                // gone removes a view from layout entirely. invisible hides a view but keeps its
                // space, so views constrained to it stay in place.
                findViewById<View>(R.id.bigGameGroup).show()
                findViewById<View>(R.id.uplandGameGroup).gone()
                findViewById<View>(R.id.smallGameGroup).gone()
                findViewById<View>(R.id.weightGroup).gone()
                findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                findViewById<View>(R.id.grpTotalHarvestedTrapping).invisible()
                findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()

                findViewById<TextView>(R.id.tvBigGameUnitGmu).text = bigGameModel.unit
                findViewById<TextView>(R.id.tvBigGameType).text = bigGameModel.entry

                // A null weight leaves the text view unchanged. Any value above 1 takes the plural
                // string and anything else takes the singular. toInt drops the fraction, so 150.7
                // shows as 150 and 0.5 shows as 0 with the singular string.
                bigGameModel.weight?.let {
                    if (it > 1) {
                        findViewById<TextView>(R.id.tvBigGameWeight).text = context.getString(
                            R.string.harvest_log_pounds,
                            it.toInt()
                        )
                    } else {
                        findViewById<TextView>(R.id.tvBigGameWeight).text = context.getString(
                            R.string.harvest_log_pound,
                            it.toInt()
                        )
                    }
                }
                // Uses the same threshold and truncation as weight, but with inch strings.
                bigGameModel.skullSize?.let {
                    if (it > 1) {
                        findViewById<TextView>(R.id.tvBigGameSkullSize).text = context.getString(
                            R.string.harvest_log_inches,
                            it.toInt()
                        )
                    } else {
                        findViewById<TextView>(R.id.tvBigGameSkullSize).text = context.getString(
                            R.string.harvest_log_inch,
                            it.toInt()
                        )
                    }
                }

                // The result is nullable, so a null triple clears all three length views.
                // Otherwise the three parts fill the large-unit, small-unit and fraction views in
                // that order.
                HarvestUnitsUtil.getLengthFragments(bigGameModel.length).let {
                    findViewById<TextView>(R.id.tvBigGameLengthUnitsLarge).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameLengthUnitsSmall).text = it?.second
                    findViewById<TextView>(R.id.tvBigGameLengthFractions).text = it?.third
                }
                bigGameModel.daysHunted?.let {
                    // Both 0 and 1 take the singular string: 0 gives harvest_log_day and 2 gives
                    // harvest_log_days. This differs from weight, where 0 falls to the singular
                    // only because it is not above 1.
                    if (it == 1 || it == 0) {
                        findViewById<TextView>(R.id.tvBigGameDaysHunted).text = context.getString(
                            R.string.harvest_log_day,
                            it
                        )
                    } else {
                        findViewById<TextView>(R.id.tvBigGameDaysHunted).text = context.getString(
                            R.string.harvest_log_days,
                            it
                        )
                    }
                }
                findViewById<TextView>(R.id.tvBigGameGender).text = bigGameModel.sex

                // Uses the same 0-or-1 singular rule as days hunted. The left and right antler
                // counts are formatted separately, so each count gets its own plural choice.
                bigGameModel.antlerPTSL?.let {
                    if (it == 1 || it == 0) {
                        findViewById<TextView>(R.id.tvBigGameAntlerPtsLeft).text = context.getString(
                            R.string.harvest_log_pt,
                            it
                        )
                    } else {
                        findViewById<TextView>(R.id.tvBigGameAntlerPtsLeft).text = context.getString(
                            R.string.harvest_log_pts,
                            it
                        )
                    }
                }
                bigGameModel.antlerPTSR?.let {
                    if (it == 1 || it == 0) {
                        findViewById<TextView>(R.id.tvBigGameAntlerPtsRight).text = context.getString(
                            R.string.harvest_log_pt,
                            it
                        )
                    } else {
                        findViewById<TextView>(R.id.tvBigGameAntlerPtsRight).text = context.getString(
                            R.string.harvest_log_pts,
                            it
                        )
                    }
                }
                // The short variant yields a two-part result: whole units in the first view and
                // the fraction in the second. A null result blanks both views.
                HarvestUnitsUtil.getLengthFragmentsShort(bigGameModel.antlerSpread).let {
                    findViewById<TextView>(R.id.tvBigGameAntlerSpreadUnits).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameAntlerSpreadFractions).text = it?.second
                }
                HarvestUnitsUtil.getLengthFragmentsShort(bigGameModel.grossScore).let {
                    findViewById<TextView>(R.id.tvBigGameGrossScoreUnits).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameGrossScoreFractions).text = it?.second
                }
                HarvestUnitsUtil.getLengthFragmentsShort(bigGameModel.netScore).let {
                    findViewById<TextView>(R.id.tvBigGameNetScoreUnits).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameNetScoreFractions).text = it?.second
                }
                // The antler type is written as a raw string from the model, with no formatting.
                findViewById<TextView>(R.id.tvAntlerType).text = bigGameModel.antlers
                HarvestUnitsUtil.getLengthFragmentsShort(bigGameModel.hornLength).let {
                    findViewById<TextView>(R.id.tvBigGameHornLengthUnits).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameHornLengthFractions).text = it?.second
                }
                HarvestUnitsUtil.getLengthFragmentsShort(bigGameModel.hornCircumference).let {
                    findViewById<TextView>(R.id.tvBigGameHornCircumferenceUnits).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameHornCircumferenceFractions).text = it?.second
                }
                HarvestUnitsUtil.getLengthFragmentsShort(bigGameModel.hornSpread).let {
                    findViewById<TextView>(R.id.tvBigGameHornSpreadUnits).text = it?.first
                    findViewById<TextView>(R.id.tvBigGameHornSpreadFractions).text = it?.second
                }
                // Gear comments are the last big-game field and are shown unchanged.
                findViewById<TextView>(R.id.tvBigGameGear).text = bigGameModel.gearComments
            }
            // Upland and turkey logs share one model class and one set of views, so the beard and
            // spur fields are filled for both types.
            HuntTypeId.UplandGame, HuntTypeId.Turkey -> {
                val uplandGameModel = JSONUtils.GSON.fromJson(
                    logFieldsJson,
                    UplandGameLogObjectModel::class.java
                )
                findViewById<View>(R.id.bigGameGroup).gone()
                findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()
                findViewById<View>(R.id.smallGameGroup).gone()
                findViewById<View>(R.id.weightGroup).show()
                findViewById<View>(R.id.uplandGameGroup).show()
                // The total-harvested group is shared with trapping. The upland sex value also
                // goes into the view whose id names trapping, so both types use the same slot.
                findViewById<View>(R.id.grpTotalHarvestedTrapping).show()

                // All three fragment results are computed first. Each is nullable, so a missing
                // measurement blanks its views instead of leaving stale text.
                val weight = HarvestUnitsUtil.getWeightFragments(uplandGameModel.weight)
                val spur = HarvestUnitsUtil.getLengthFragmentsShort(uplandGameModel.spurLength)
                val beard = HarvestUnitsUtil.getLengthFragmentsShort(uplandGameModel.beardLength)
                findViewById<TextView>(R.id.tvHarvestLogWeightLbs).text = weight?.first
                findViewById<TextView>(R.id.tvHarvestLogWeightOzs).text = weight?.second

                // A null total converts to null through the safe call, which clears the view
                // rather than showing the word null.
                findViewById<TextView>(R.id.tvHarvestLogTotalHarvested).text =
                    uplandGameModel.total?.toString()
                findViewById<TextView>(R.id.tvHarvestLogTrappingSex).text = uplandGameModel.sex

                findViewById<TextView>(R.id.tvHarvestLogBeardLengthUnits).text = beard?.first
                findViewById<TextView>(R.id.tvHarvestLogBeardLengthFractions).text = beard?.second
                findViewById<TextView>(R.id.tvHarvestLogSpurLengthUnits).text = spur?.first
                findViewById<TextView>(R.id.tvHarvestLogSpurLengthFractions).text = spur?.second

            }
            // Small game shows the shared weight group plus its own length group, and hides the
            // total and sex labels used by trapping and waterfowl.
            HuntTypeId.SmallGame -> {
                val smallGameModel = JSONUtils.GSON.fromJson(
                    logFieldsJson,
                    SmallGameLogObjectModel::class.java
                )
                findViewById<View>(R.id.bigGameGroup).gone()
                findViewById<View>(R.id.uplandGameGroup).gone()
                findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                findViewById<View>(R.id.grpTotalHarvestedTrapping).invisible()
                findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()

                findViewById<View>(R.id.weightGroup).show()
                findViewById<View>(R.id.smallGameGroup).show()

                // Unlike the upland and trapping branches, this call passes true as a second
                // argument. The resulting pair still fills the same pound and ounce views.
                val weight = HarvestUnitsUtil.getWeightFragments(smallGameModel.weight, true)
                findViewById<TextView>(R.id.tvHarvestLogWeightLbs).text = weight?.first
                findViewById<TextView>(R.id.tvHarvestLogWeightOzs).text = weight?.second

                // Uses the three-part length split, like the big-game length, rather than the
                // short two-part form.
                var length = HarvestUnitsUtil.getLengthFragments(smallGameModel.length)
                findViewById<TextView>(R.id.tvHarvestLogSmallGameLengthUnitsLarge).text =
                    length?.first
                findViewById<TextView>(R.id.tvHarvestLogSmallGameLengthUnitsSmall).text =
                    length?.second
                findViewById<TextView>(R.id.tvHarvestLogSmallGameLengthFractions).text =
                    length?.third
                findViewById<TextView>(R.id.tvSmallGameGender).text = smallGameModel.sex
            }

            // Trapping reuses the weight group and the total and sex views shared with upland.
            // Here the trapping sex label is shown explicitly, while the waterfowl label is
            // hidden.
            HuntTypeId.Trapping -> {
                val trappingModel = JSONUtils.GSON.fromJson(
                    logFieldsJson,
                    TrappingLogObjectModel::class.java
                )
                findViewById<View>(R.id.bigGameGroup).gone()
                findViewById<View>(R.id.uplandGameGroup).gone()
                findViewById<View>(R.id.smallGameGroup).gone()
                findViewById<View>(R.id.weightGroup).show()
                findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).show()
                findViewById<View>(R.id.grpTotalHarvestedTrapping).show()
                findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()

                // Calls getWeightFragments with no second argument, the same way the upland branch
                // does.
                val weight = HarvestUnitsUtil.getWeightFragments(trappingModel.weight)
                findViewById<TextView>(R.id.tvHarvestLogWeightLbs).text = weight?.first
                findViewById<TextView>(R.id.tvHarvestLogWeightOzs).text = weight?.second
                findViewById<TextView>(R.id.tvHarvestLogTotalHarvested).text =
                    trappingModel.total?.toString()
                findViewById<TextView>(R.id.tvHarvestLogTrappingSex).text = trappingModel.sex
            }
            // Waterfowl hides the weight group and uses its own total and sex views, swapping
            // which sex label is visible.
            HuntTypeId.Waterfowl -> {
                val waterfowlModel = JSONUtils.GSON.fromJson(
                    logFieldsJson,
                    WaterfowlLogObjectModel::class.java
                )
                findViewById<View>(R.id.bigGameGroup).gone()
                findViewById<View>(R.id.uplandGameGroup).gone()
                findViewById<View>(R.id.smallGameGroup).gone()
                findViewById<View>(R.id.weightGroup).gone()
                findViewById<View>(R.id.grpTotalHarvestedTrapping).invisible()
                findViewById<View>(R.id.harvestWaterfowlGroup).show()
                findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).show()

                // Writes to the waterfowl-specific total view, not the shared one. A null total
                // clears the view.
                findViewById<TextView>(R.id.tvHarvestLogTotalHarvestedWaterfowl).text =
                    waterfowlModel.total?.toString()
                findViewById<TextView>(R.id.tvHarvestLogSexWaterfowl).text = waterfowlModel.sex
            }
            else -> Unit
        }
    }
}
