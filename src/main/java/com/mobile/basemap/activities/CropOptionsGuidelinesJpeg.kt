/*
 * Applies crop settings that always show guidelines and save the result as JPEG, usable as a plain
 * function on the options.
 */
package com.mobile.basemap.activities

import android.graphics.Bitmap
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView

internal object CropOptionsGuidelinesJpeg : (CropImageContractOptions) -> Unit {
	override fun invoke(options: CropImageContractOptions) {
		options.cropImageOptions.guidelines = CropImageView.Guidelines.ON
		options.cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG
	} }
