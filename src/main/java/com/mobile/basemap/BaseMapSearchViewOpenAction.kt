/*
 * Invoked as a no-argument function, it shows the selector layout of the owner's activity, plus
 * the states layout only when that activity's selected search option is 1.
 */
package com.mobile.basemap

import androidx.constraintlayout.widget.ConstraintLayout

internal class BaseMapSearchViewOpenAction(private val owner: SearchViewClickListener) :
    () -> Unit {
    override fun invoke() {
        showSearchLayouts()
    }

    fun showSearchLayouts() {
        owner.activity.findViewById<ConstraintLayout>(R.id.clSelector).show()
        when (owner.activity.mSelectedSearchOption) {
            0 -> {
            }
            // Only search option 1 uses the state selector
            1 -> owner.activity.findViewById<ConstraintLayout>(R.id.clStates).show()
            else -> {
            }
        }
    }
}
