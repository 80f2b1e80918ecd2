package com.mobile.basemap

import android.view.View

/**
 * A tap on the search bar opens its search panels (the option selector, and the state selector
 * for search option 1).
 */
class SearchViewClickListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        BaseMapSearchViewOpenAction(this).invoke()
    }
}
