// The view properties the old Kotlin synthetic-views plugin generated for layout/fragment_login_by_email_mode.xml,
// in their plainest form: each looks its view up by id under the receiver.
package kotlinx.android.synthetic.main.fragment_login_by_email_mode.view

import android.view.View

import com.mobile.basemap.R

val View.tvTitle: android.widget.TextView
    get() = findViewById(R.id.tvTitle)

val View.ivCloseLoginWithEmail: android.widget.ImageView
    get() = findViewById(R.id.ivCloseLoginWithEmail)

val View.forgotPassword: android.widget.TextView
    get() = findViewById(R.id.forgot_password)

val View.passwordEditText: android.widget.EditText
    get() = findViewById(R.id.passwordEditText)

val View.userNameEditText: android.widget.EditText
    get() = findViewById(R.id.userNameEditText)

val View.signInButton: android.widget.Button
    get() = findViewById(R.id.signInButton)
