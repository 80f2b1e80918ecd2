// The view properties the old Kotlin synthetic-views plugin generated for layout/fragment_add_your_name.xml,
// in their plainest form: each looks its view up by id under the receiver.
package kotlinx.android.synthetic.main.fragment_add_your_name.view

import android.view.View

import com.mobile.basemap.R

val View.etFirstName: android.widget.EditText
    get() = findViewById(R.id.etFirstName)

val View.etLastName: android.widget.EditText
    get() = findViewById(R.id.etLastName)

val View.btnSaveName: android.widget.Button
    get() = findViewById(R.id.btnSaveName)
