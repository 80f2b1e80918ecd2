/*
 * Turns a harvest-log form into a typed record. Fields hold the selected hunt type, species,
 * weapon, image, location and privacy choice, and updateModel reads the inflated form through
 * root. It first fills a base HarvestLogObjectModel with these fields, then wraps it in a subtype
 * chosen by hunt type and adds that type's form values. Both root and imageModel are lateinit, so
 * they must be assigned before updateModel runs, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.mobile.basemap.fragments

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.mobile.basemap.R
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.common.HarvestUnitsUtil
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.BigGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.datamodel.harvest.SmallGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.TrappingLogObjectModel
import com.mobile.basemap.datamodel.harvest.UplandGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.WaterfowlLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.getNumber

/**
 * Serves as the click, privacy-UI and activity-type-selector listener, and keeps the selection
 * state that updateModel copies into the log model.
 */
class HarvestLogDetailsFragment : Fragment(),
    View.OnClickListener,
    PrivacySettingsFragment.UpdatePrivacyUIListener, ActivityTypeSelectorListDialog.Listener {

    /**
     * Picks which branch of updateModel runs; while it is null, updateModel returns null.
     */
    private var huntTypeId: HuntTypeId? = null
    private var speciesId: Int = 0
    private var weaponId: Int = 0

    /**
     * Passed to the base model's constructor, so it must be set before any call to updateModel.
     */
    private lateinit var imageModel: ImageModel
    private var locationToSave: String? = null

    /**
     * Starts at 2 and is copied unchanged into privacyId when no other selection has replaced it.
     */
    private var selectedPrivacyId: Int = 2

    /**
     * Every form lookup in updateModel goes through this view, so it must be the inflated layout
     * that holds the harvest-log fields.
     */
    internal lateinit var root: View

    // Reads the form fields and builds the matching harvest log model for the
    // selected hunt type.
    private fun updateModel(): HarvestLogObjectModel? {
        // The shared fields are set once on this base object, and each branch hands it to its
        // subtype's constructor instead of repeating them.
        val harvestLogObject =
            HarvestLogObjectModel(this.imageModel)

        // A null hunt type is stored as 0 here, but the when below then returns null, so this base
        // object is discarded.
        harvestLogObject.huntTypeId = huntTypeId?.id ?: 0
        harvestLogObject.speciesId = speciesId
        harvestLogObject.weaponId = weaponId
        harvestLogObject.privacyId = selectedPrivacyId
        harvestLogObject.state = locationToSave

        // Falls back to -1 when the group is absent, and checkedRadioButtonId is also -1 when
        // nothing is checked; findViewById(-1) gives null, so sex ends up null through the safe
        // calls.
        val selectedSexId: Int =
            root.findViewById<RadioGroup>(R.id.rgGenderOptions)?.checkedRadioButtonId ?: -1

        // Hunt types with no branch, and a null huntTypeId, reach the else case and return null,
        // so callers must handle a null model.
        when (huntTypeId) {
            HuntTypeId.Trapping -> {
                val model =
                    TrappingLogObjectModel(
                        harvestLogObject
                    )

                // toIntOrNull makes blank or non-numeric text null, for example "12" gives 12 and
                // "abc" gives null, rather than throwing.
                model.total =
                    root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).text?.toString()?.toIntOrNull()

                // Pounds and ounces come from separate fields, and HarvestUnitsUtil.getTotalWeight
                // merges them into the single weight value.
                val weightLbs: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogWeightLbs))
                val weightOzs: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogWeightOzs))
                model.weight =
                    HarvestUnitsUtil.getTotalWeight(weightLbs, weightOzs)

                // Stores the checked button's label text, not its id, so changing button labels
                // changes the saved value.
                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()

                // text.toString() yields an empty string for a blank field, so name and notes are
                // never null in this branch.
                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            // Waterfowl reads its total from its own field, etHarvestLogTotalHarvestedWaterfowl,
            // and records no weight or length.
            HuntTypeId.Waterfowl -> {
                val model =
                    WaterfowlLogObjectModel(
                        harvestLogObject
                    )

                model.total =
                    root.findViewById<EditText>(R.id.etHarvestLogTotalHarvestedWaterfowl).text?.toString()?.toIntOrNull()

                // Looks the gender group up again here instead of reusing selectedSexId, but still
                // resolves the checked button's label the same way.
                model.sex =
                    root.findViewById<RadioButton>(
                        root.findViewById<RadioGroup>(R.id.rgGenderOptions).checkedRadioButtonId
                    )?.text?.toString()

                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            // Upland game and turkey share one branch and both produce an UplandGameLogObjectModel
            // with beard and spur lengths.
            HuntTypeId.UplandGame, HuntTypeId.Turkey -> {
                val model =
                    UplandGameLogObjectModel(
                        harvestLogObject
                    )

                // Each length is entered as whole units plus a fraction field, and
                // HarvestUnitsUtil.getTotalLengthShort combines the pair into one value.
                val beardLengthUnits: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogBeardLengthUnits))
                val beardLengthFractions: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogBeardLengthFractions))
                model.beardLength =
                    HarvestUnitsUtil.getTotalLengthShort(beardLengthUnits, beardLengthFractions)

                // Spur length uses the same units-plus-fraction pattern as beard length.
                val spurLengthUnits: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogSpurLengthUnits))
                val spurLengthFractions: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogSpurLengthFractions))
                model.spurLength =
                    HarvestUnitsUtil.getTotalLengthShort(spurLengthUnits, spurLengthFractions)

                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()
                model.total =
                    root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).text?.toString()?.toIntOrNull()

                // Weight reads the same pound and ounce fields as the trapping branch.
                val weightLbs: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogWeightLbs))
                val weightOzs: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogWeightOzs))
                model.weight =
                    HarvestUnitsUtil.getTotalWeight(weightLbs, weightOzs)

                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            // Big game fills the most fields, from measurements and scores to entry type, antlers,
            // unit and gear notes.
            HuntTypeId.BigGame -> {
                val model =
                    BigGameLogObjectModel(
                        harvestLogObject
                    )

                // Horn length and horn spread each combine a units field with a fraction field.
                val hornLengthUnits: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornLengthUnits))
                val hornLengthFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornLengthFractions))
                model.hornLength =
                    HarvestUnitsUtil.getTotalLengthShort(hornLengthUnits, hornLengthFractions)

                val hornSpreadUnits: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornSpreadUnits))
                val hornSpreadFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornSpreadFractions))
                model.hornSpread =
                    HarvestUnitsUtil.getTotalLengthShort(hornSpreadUnits, hornSpreadFractions)

                // Body length has three parts, large units, small units and fractions, which
                // HarvestUnitsUtil.getTotalLength combines.
                val bodyLengthUnitsLarge: Int? =
                    getNumber(root.findViewById(R.id.etBigGameLengthUnitsLarge))
                val bodyLengthUnitsSmall: Int? =
                    getNumber(root.findViewById(R.id.etBigGameLengthUnitsSmall))
                val bodyLengthFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameLengthFractions))
                model.length =
                    HarvestUnitsUtil.getTotalLength(bodyLengthUnitsLarge, bodyLengthUnitsSmall, bodyLengthFractions)

                // Unlike the other branches, weight comes from one field and is widened from Int
                // to Double, so a blank field gives null.
                model.weight =
                    getNumber(root.findViewById<EditText>(R.id.etBigGameWeight))?.toDouble()
                model.daysHunted =
                    getNumber(root.findViewById<EditText>(R.id.etBigGameDaysHunted))

                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()

                // Left and right antler point counts are kept as separate integers.
                model.antlerPTSL =
                    getNumber(root.findViewById<EditText>(R.id.etBigGameAntlerPtsLeft))
                model.antlerPTSR =
                    getNumber(root.findViewById<EditText>(R.id.etBigGameAntlerPtsRight))

                val antlerSpreadUnits: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornSpreadUnits))
                val antlerSpreadFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornSpreadFractions))
                model.antlerSpread =
                    HarvestUnitsUtil.getTotalLengthShort(antlerSpreadUnits, antlerSpreadFractions)

                // Gross and net scores reuse the units-plus-fraction helper, the same one used for
                // lengths.
                val grossScoreUnits: Int? =
                    getNumber(root.findViewById(R.id.etBigGameGrossScoreUnits))
                val grossScoreFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameGrossScoreFractions))
                model.grossScore =
                    HarvestUnitsUtil.getTotalLengthShort(grossScoreUnits, grossScoreFractions)

                val netScoreUnits: Int? =
                    getNumber(root.findViewById(R.id.etBigGameNetScoreUnits))
                val netScoreFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameNetScoreFractions))
                model.netScore =
                    HarvestUnitsUtil.getTotalLengthShort(netScoreUnits, netScoreFractions)

                // These groups are read without a safe call, so they must exist in the layout; an
                // unchecked group gives -1, and entry or antlers becomes null.
                val selectedBigGameEntryTypeId: Int =
                    root.findViewById<RadioGroup>(R.id.rgBigGameEntryType).checkedRadioButtonId
                val selectedAntlersId: Int =
                    root.findViewById<RadioGroup>(R.id.rgAntlerOptions).checkedRadioButtonId

                model.entry =
                    root.findViewById<RadioButton>(selectedBigGameEntryTypeId)?.text?.toString()
                model.antlers =
                    root.findViewById<RadioButton>(selectedAntlersId)?.text?.toString()

                val hornCircumferenceUnits: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornCircumferenceUnits))
                val hornCircumferenceFractions: Int? =
                    getNumber(root.findViewById(R.id.etBigGameHornCircumferenceFractions))
                model.hornCircumference =
                    HarvestUnitsUtil.getTotalLengthShort(hornCircumferenceUnits, hornCircumferenceFractions)

                // Skull size is read as an integer and converted to Double, the same way as
                // weight.
                model.skullSize =
                    getNumber(root.findViewById<EditText>(R.id.etBigGameSkullSize))?.toDouble()

                // The unit keeps the raw text of its field, so a blank field stores an empty
                // string rather than null.
                model.unit =
                    root.findViewById<EditText>(R.id.etBigGameUnitGmu).text?.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                // Gear comments keep free text, read the same way as the notes field.
                model.gearComments =
                    root.findViewById<EditText>(R.id.etBigGameGear).text?.toString()

                return model
            }
            // Small game records sex, a three-part length like the big-game body length, and a
            // pound and ounce weight.
            HuntTypeId.SmallGame -> {
                val model =
                    SmallGameLogObjectModel(
                        harvestLogObject
                    )

                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()

                // Uses small-game-specific length fields that HarvestUnitsUtil.getTotalLength
                // combines.
                val lengthUnitsLarge: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogSmallGameLengthUnitsLarge))
                val lengthUnitsSmall: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogSmallGameLengthUnitsSmall))
                val lengthFractions: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogSmallGameLengthFractions))
                model.length =
                    HarvestUnitsUtil.getTotalLength(lengthUnitsLarge, lengthUnitsSmall, lengthFractions)

                // Uses the same weight fields and combination as the trapping and upland branches.
                val weightLbs: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogWeightLbs))
                val weightOzs: Int? =
                    getNumber(root.findViewById(R.id.etHarvestLogWeightOzs))
                model.weight =
                    HarvestUnitsUtil.getTotalWeight(weightLbs, weightOzs)

                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            else -> return null
        }
    }

}
