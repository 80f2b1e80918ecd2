/*
 * Implements the calibration fragment's listener with setup and teardown callbacks that both do
 * nothing.
 */
package com.mobile.basemap

import com.mobile.basemap.fragments.CompassCalibrationFragment

class CompassCalibrationListener : CompassCalibrationFragment.Listener {
    override fun onTearDownCalibrationFragment() {
    }

    override fun onSetupCalibrationFragment() {
    }
}
