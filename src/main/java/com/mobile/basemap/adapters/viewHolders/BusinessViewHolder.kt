/*
 * Shows a page whose single button opens a fixed business registration web form through an
 * ACTION_VIEW intent, letting the system choose which app handles the address.
 */
package com.mobile.basemap.adapters.viewHolders

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener

/**
 * View holder used to display the Business page
 */
class BusinessViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Opens the business form when the button is clicked
     */
    fun bind() {
        view.findViewById<Button>(R.id.btnClickHere).setSafeOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://forms.example/business/register/index.html")
            // The intent starts from the button's context, so an app able to view web addresses
            // must be installed.
            view.findViewById<Button>(R.id.btnClickHere).context.startActivity(intent)
        }
    }
}
