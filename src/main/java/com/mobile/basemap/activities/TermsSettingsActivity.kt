/*
 * Displays the terms-of-use text by running a TermsOfUseLoader through the LoaderManager. onCreate
 * registers this activity as the loader callbacks and forces a load. onLoadFinished then either
 * writes the loaded text into the TextView or shows a short error Snackbar, and destroys the
 * loader in both cases.
 */
package com.mobile.basemap.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.google.android.material.snackbar.Snackbar
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.TermsOfUse
import com.mobile.basemap.loaders.TermsOfUseLoader

class TermsSettingsActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<TermsOfUse> {

    companion object {
        private const val TERMS_OF_USE_LOADER_ID: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_settings)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.Black)
        // forceLoad starts the load at once, rather than waiting for the loader to start by
        // itself, and uses the same id that onLoadFinished later destroys.
        LoaderManager.getInstance(this).initLoader(TERMS_OF_USE_LOADER_ID, null, this)
            .forceLoad()
    }


    override fun onCreateLoader(id: Int, args: Bundle?): Loader<TermsOfUse> {
        return TermsOfUseLoader(this)
    }

    override fun onLoadFinished(
        loader: Loader<TermsOfUse>,
        data: TermsOfUse?
    ) {
        if (data != null) {
            findViewById<TextView>(R.id.tvTermsOfServiceSettings).text =
                data.text
        } else {
            Snackbar.make(
                findViewById<TextView>(R.id.tvTermsOfServiceSettings),
                getString(R.string.something_went_wrong),
                Snackbar.LENGTH_SHORT
            ).show()
        }
        // Destroying the loader after its one delivery means a later initLoader with this id
        // builds a new TermsOfUseLoader and loads again.
        LoaderManager.getInstance(this).destroyLoader(TERMS_OF_USE_LOADER_ID)
    }

    /**
     * No reference to the loaded data is held, so there is nothing to clear on reset.
     */
    override fun onLoaderReset(loader: Loader<TermsOfUse>) {}

}
