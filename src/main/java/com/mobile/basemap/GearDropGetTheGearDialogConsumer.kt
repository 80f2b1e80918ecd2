package com.mobile.basemap

import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.dialogs.GearDropGetTheGearDialog

import io.reactivex.functions.Consumer

/**
 * Displays the get the gear dialog and launches the gear drop tutorial once it is dismissed
 * if the tutorial has not been seen yet
 */
class GearDropGetTheGearDialogConsumer(private val activity: MainActivity) : Consumer<GearDropModel> {
    override fun accept(model: GearDropModel) {
        // Show the gear drop dialog prompting the user to continue
        val dialog = GearDropGetTheGearDialog(activity, model)
        dialog.setCancelable(true)
        // Set before show() so every dismissal, including a cancel by back press, can launch the
        // tutorial.
        dialog.setOnDismissListener {
            // If the tutorial has not been seen we launch it after they dismiss the previous screen
            if (activity.mDataModel.hasNewGearDropTutorialBeenSeen() == false) {
                activity.launchGearDropTutorial()
            }
        }
        // Visibility state is stored as soon as the dialog is shown, not when it is dismissed.
        dialog.show()

        // Store the dialog visibility state for this gear drop
        activity.mDataModel.setGearDropDialogVisibilityState(model.gearDropId)

    }
}
