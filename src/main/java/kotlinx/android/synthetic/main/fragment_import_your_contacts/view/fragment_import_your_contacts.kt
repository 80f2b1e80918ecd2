// The view properties the old Kotlin synthetic-views plugin generated for layout/fragment_import_your_contacts.xml,
// in their plainest form: each looks its view up by id under the receiver.
package kotlinx.android.synthetic.main.fragment_import_your_contacts.view

import android.view.View

import com.mobile.basemap.R

val View.ivUserProfileImage: android.widget.ImageView
    get() = findViewById(R.id.ivUserProfileImage)

val View.btnImportContacts: android.widget.Button
    get() = findViewById(R.id.btnImportContacts)

val View.tvSkipSetup: android.widget.TextView
    get() = findViewById(R.id.tvSkipSetup)

val View.tvSkip: android.widget.TextView
    get() = findViewById(R.id.tvSkip)
