/*
 * Sets the same crop settings, guidelines on and JPEG output, as a function object that changes
 * the options in place.
 */
package com.mobile.basemap.activities

import android.graphics.Bitmap
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView

internal object CropOptionsGuidelinesJpegInPlace : (CropImageContractOptions) -> Unit {
	override fun invoke(options: CropImageContractOptions) {
		options.cropImageOptions.guidelines = CropImageView.Guidelines.ON
		options.cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG
	} }
