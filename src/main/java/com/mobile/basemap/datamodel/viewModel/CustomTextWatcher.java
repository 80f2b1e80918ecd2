package com.mobile.basemap.datamodel.viewModel;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands each change on as the field's whole new text; the view models copy it
 * into their bound properties.
 */
public abstract class CustomTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract void onTextChanged(String text);
}
