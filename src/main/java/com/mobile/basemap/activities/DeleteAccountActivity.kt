/*
 * Lets the user delete their account and then leave with a logout request. A delete click starts a
 * background API call and swaps the button for a progress bar. The result is applied on the UI
 * thread: success switches to the second page and clears local user data, while failure shows an
 * error and brings the button back. The OK button on that second page finishes with a result that
 * carries the logout action to the caller.
 */
package com.mobile.basemap.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.gone
import com.mobile.basemap.show

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeleteAccountActivity : BaseActivity(), View.OnClickListener {
    @Inject
    internal lateinit var mBasemapApi: BasemapAPI

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (applicationContext as? BaseMap)?.netComponent?.inject(this)

        setContentView(R.layout.activity_delete_account)

        findViewById<Button>(R.id.layout_delete_account_btn_delete).setOnClickListener(this)
        findViewById<Button>(R.id.layout_delete_account_btn_ok).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBackArrow).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_delete_account_btn_ok -> {

                val resultIntent = Intent()
                // The action extra is returned with RESULT_OK so the caller receives a logout
                // request after the deletion.
                resultIntent.putExtra("action", "action_logout")
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
            R.id.layout_delete_account_btn_delete -> {
                deleteAccount()

                // Hiding the button stops a second delete request from starting while the first
                // one is still running.
                findViewById<Button>(R.id.layout_delete_account_btn_delete).gone()
                findViewById<ProgressBar>(R.id.layout_delete_account_progress).show()

            }
            R.id.ivBackArrow -> finish()
        }
    }

    private fun deleteAccount() {
        GlobalScope.launch(Dispatchers.IO) {
            val deleted = mBasemapApi.deleteUserAccount()

            // Views may only be touched on the main thread, so the IO coroutine hands the result
            // back here.
            runOnUiThread {
                findViewById<ProgressBar>(R.id.layout_delete_account_progress).gone()

                if (deleted) {
                    findViewById<View>(R.id.activity_delete_account_page_1).gone()
                    findViewById<ImageView>(R.id.ivBackArrow).gone()
                    findViewById<View>(R.id.activity_delete_account_page_2).show()
                    // Local user data is cleared only after the server reports the account as
                    // deleted.
                    mDataModel.clearAllUserData(false)
                } else {
                    BaseMapToast.makeText(this@DeleteAccountActivity,
                        R.string.unexpected_error_during_deleting_account, Toast.LENGTH_LONG)
                    findViewById<Button>(R.id.layout_delete_account_btn_delete).show()
                }
            }
        }
    }

    companion object {
        const val requestCode = 2323
    }

}
