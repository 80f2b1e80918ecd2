/*
 * Click listener whose handler does nothing, leaving clicks without effect.
 */
package com.mobile.basemap.whiteTail

import android.view.View

internal object CheckWindFragmentDetailLayoutClickBlocker : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
