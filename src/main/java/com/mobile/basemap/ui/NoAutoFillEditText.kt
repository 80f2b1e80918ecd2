package com.mobile.basemap.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText the autofill service leaves alone (coordinates, names of offline maps): it is not
 * important for autofill and offers no autofill value.
 */
class NoAutoFillEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }
    }

    override fun getAutofillType(): Int = View.AUTOFILL_TYPE_NONE
}
