/*
 * Holds text values as separate observable LiveData fields: distance and elevation each split into
 * a value and a unit, plus track time, state, weapon and species. Each field starts with no value
 * until a caller sets one, and observers see every later change.
 */
package com.mobile.basemap.datamodel.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SaveAndShareViewModel : ViewModel() {
    var distanceValue: MutableLiveData<String> = MutableLiveData()

    var distanceUom: MutableLiveData<String> = MutableLiveData()

    var elevationValue: MutableLiveData<String> = MutableLiveData()

    var elevationUom: MutableLiveData<String> = MutableLiveData()

    var trackTime: MutableLiveData<String> = MutableLiveData()

    var state: MutableLiveData<String> = MutableLiveData()

    var weapon: MutableLiveData<String> = MutableLiveData()

    var species: MutableLiveData<String> = MutableLiveData()
}
