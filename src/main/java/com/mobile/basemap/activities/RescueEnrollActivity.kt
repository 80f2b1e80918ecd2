/*
 * Screen that only inflates the activity_rescue_enroll layout; it keeps no state and wires up no
 * views or listeners.
 */
package com.mobile.basemap.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mobile.basemap.R

class RescueEnrollActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Calling super first lets AppCompatActivity set up its window before the layout is
        // attached.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rescue_enroll)
    }

}
