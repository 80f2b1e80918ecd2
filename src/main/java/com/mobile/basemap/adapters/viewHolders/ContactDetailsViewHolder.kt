/*
 * Fills the profile card with the user's address, phone, email, birth date and names, and wires
 * the edit icon to a caller-supplied callback. A null profile leaves every text view as it was,
 * but the edit icon is still wired.
 */
package com.mobile.basemap.adapters.viewHolders

import android.os.Build
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.toDoBDate
import java.util.Locale

/**
 * View holder used to display the user's contact details
 */
class ContactDetailsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Bind user details to view components
     */
    fun bind(userProfile: UserProfile?, initEditModeHolder: () -> Unit) {

        if (userProfile != null) {
            // Each null part becomes an empty string while the separators stay, so address1 "1
            // Main", city null, stateName "CA" and zip null give "1 Main , CA ".
            view.findViewById<TextView>(R.id.tvAddress).text = (userProfile.address1
                    ?: "") + ' ' + (userProfile.city
                    ?: "") + ", " + (userProfile.stateName ?: "") + ' ' + (userProfile.zip
                    ?: "")

            userProfile.phone?.let {
                // API 21 and later format the number for the device locale's country; older
                // versions use the single-argument overload. A null phone leaves the view's
                // existing text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.findViewById<TextView>(R.id.tvPhone).text = PhoneNumberUtils.formatNumber(it, Locale.getDefault().country) ?: it
                } else {
                    view.findViewById<TextView>(R.id.tvPhone).text = PhoneNumberUtils.formatNumber(it)
                }
            }

            view.findViewById<TextView>(R.id.tvEmail).text = userProfile.email

            // A null birth date likewise keeps whatever the view already showed.
            userProfile.dateOfBirth?.let { dateOfBirth ->
                view.findViewById<TextView>(R.id.tvDob).text = dateOfBirth.toDoBDate()
            }

            view.findViewById<TextView>(R.id.tvFirstName).text = userProfile.firstName
            view.findViewById<TextView>(R.id.tvLastName).text = userProfile.lastName
        }

        // The edit icon only runs initEditModeHolder; switching to edit mode is the caller's job.
        view.findViewById<ImageView>(R.id.ivProfileEdit).setSafeOnClickListener {
            initEditModeHolder()
        }
    }
}
