/*
 * Decides whether the installed app is older than a version published through Firebase Remote
 * Config and, if so, hands the store URL and a mandatory flag to a listener. setup sets the fetch
 * interval and the defaults, then fetches and activates the remote values. When the fetch
 * succeeds, it builds a helper through with and Builder and runs check, which compares the
 * versions. onUpdateNeededDialog shows the prompt and opens the store URL, and the shared
 * alertHasBeenDisplayed flag stops later fetches from prompting again after an optional dialog.
 */
package com.mobile.basemap

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.mobile.basemap.utils.LogUtil
import org.apache.commons.lang3.StringUtils

/**
 * The listener is nullable, so check still compares versions when it is null but then notifies no
 * one.
 */
class RemoteConfigHelper(private val context: Context, private val onUpdateNeededListener: OnUpdateNeededListener?) {

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String, mandatory: Boolean)
    }

    class Builder(private val context: Context) {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null

        fun onUpdateNeeded(onUpdateNeededListener: OnUpdateNeededListener?): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        fun build(): RemoteConfigHelper {
            return RemoteConfigHelper(context, onUpdateNeededListener)
        }

        /**
         * Builds a helper and runs check on it straight away, returning the helper only for
         * further use.
         */
        fun check(): RemoteConfigHelper {
            val rc = build()
            rc.check()
            return rc
        }

    }

    /**
     * Reads whatever values are currently active, which are the defaults from setup until a fetch
     * has been activated.
     */
    fun check() {
        LogUtil.d("Remote config Check")
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val newVersion = firebaseRemoteConfig.getString(REMOTE_CONFIG_UPGRADE_VERSION_KEY)
        val oldVersion = getAppVersion(context)
        val url = firebaseRemoteConfig.getString(REMOTE_CONFIG_STORE_URL_KEY)
        val mandatory = firebaseRemoteConfig.getBoolean(REMOTE_CONFIG_IS_MANDATORY)
        if (shouldBeUpdated(url, oldVersion, newVersion)) {
            onUpdateNeededListener?.onUpdateNeeded(url, mandatory)
        }
    }

    companion object {
        private val TAG = RemoteConfigHelper::class.java.simpleName
        /**
         * Because this is true, the minimum fetch interval is 0 and every setup fetches from the
         * server; otherwise it would be 24*60*60 = 86400 seconds.
         */
        private const val REMOTE_CONFIG_DEVELOPER_MODE = true
        private const val REMOTE_CONFIG_DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id=com.mobile.basemap"

        const val REMOTE_CONFIG_REQUIRED_KEY = "android_remote_config_required"
        const val REMOTE_CONFIG_UPGRADE_VERSION_KEY = "android_remote_config_upgrade_version"
        const val REMOTE_CONFIG_STORE_URL_KEY = "android_remote_config_store_url"
        const val REMOTE_CONFIG_IS_MANDATORY = "android_remote_config_mandatory_update"
        /**
         * Shared by all instances for the life of the process; only the optional dialog sets it to
         * true, and fetchConfig reads it.
         */
        var alertHasBeenDisplayed = false

        fun setup(context: Context, onUpdateNeededListener: OnUpdateNeededListener) {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(if (REMOTE_CONFIG_DEVELOPER_MODE) 0L else 24 * 60 * 60L).build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

            val defaultValues = HashMap<String, Any>()
            defaultValues[REMOTE_CONFIG_REQUIRED_KEY] = false
            // The default equals the installed version, so the comparison gives 0 and no prompt
            // appears until the server supplies a higher version.
            defaultValues[REMOTE_CONFIG_UPGRADE_VERSION_KEY] = getAppVersion(context)
            defaultValues[REMOTE_CONFIG_STORE_URL_KEY] = REMOTE_CONFIG_DEFAULT_STORE_URL
            defaultValues[REMOTE_CONFIG_IS_MANDATORY] = false

            firebaseRemoteConfig.setDefaultsAsync(defaultValues)

            fetchConfig(context, onUpdateNeededListener, firebaseRemoteConfig)
        }

        private fun fetchConfig(context: Context, onUpdateNeededListener: OnUpdateNeededListener, firebaseRemoteConfig: FirebaseRemoteConfig) {

            // The callback runs after the fetch finishes, so check sees the freshly activated
            // values rather than the defaults.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Config params updated: ${task.result}")
                    if (!alertHasBeenDisplayed) {
                        with(context).onUpdateNeeded(onUpdateNeededListener).check()
                    }

                } else {
                    Log.d(TAG, "remote config not fetched.")
                }
            }
        }

        fun onUpdateNeededDialog(updateUrl: String, context: Context, mandatory: Boolean) {
            val dialogBuilder = AlertDialog.Builder(context).setMessage(context.getString(R.string.remote_config_update_dialog_message))
                    .setPositiveButton(context.getString(R.string.remote_config_update_dialog_positive_button)) { dialog, i ->
                        redirectStore(updateUrl, context)
                    }

            // A mandatory prompt has no negative button and cannot be cancelled, and it clears the
            // flag so the next successful fetch prompts again.
            if (mandatory) {
                dialogBuilder.setTitle(context.getString(R.string.remote_config_update_dialog_required_title))
                dialogBuilder.setCancelable(false)
                alertHasBeenDisplayed = false
            } else {
                alertHasBeenDisplayed = true
                dialogBuilder.setTitle(context.getString(R.string.remote_config_update_dialog_title))
                        .setNegativeButton(context.getString(R.string.remote_config_update_dialog_negative_button)) { dialog, i ->
                            dialog.dismiss()
                        }
            }

            val dialog = dialogBuilder.create()
            dialog.show()
        }

        private fun redirectStore(updateUrl: String, context: Context) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.applicationContext.startActivity(intent)
        }

        fun with(context: Context): Builder {
            return Builder(context)
        }

        /**
         * Strips letters and hyphens, so "1.4.2-beta" becomes "1.4.2"; if the package is not
         * found, it logs a warning and returns "".
         */
        fun getAppVersion(context: Context): String {
            var result = ""
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                result = pInfo.versionName.replace("[a-zA-Z]|-".toRegex(), "")
            } catch (e: PackageManager.NameNotFoundException) {
                e.message?.let { Log.w(TAG, it) }
            }

            return result
        }

        private fun shouldBeUpdated(updateUrl: String, oldVersionName: String, newVersionName: String): Boolean {
            // A blank store URL never triggers a prompt, whatever the versions are.
            if (StringUtils.isBlank(updateUrl)) return false
            val compareResult = compareVersionNames(oldVersionName, newVersionName)
            return compareResult < 0
        }

        /**
         * Returns -1, 0 or 1 by comparing dot-separated parts as integers from left to right, so
         * "1.4.2" against "1.10" gives -1 because 4 < 10. If a part is not a number, for example
         * the single "" part of an empty name, the exception is logged and 0 is returned, which
         * means no update.
         */
        private fun compareVersionNames(oldVersionName: String, newVersionName: String): Int {
            var returnVal = 0
            try {
                val oldNumbers = oldVersionName.replace("[a-zA-Z]|-".toRegex(), "").split(".")
                val newNumbers = newVersionName.replace("[a-zA-Z]|-".toRegex(), "").split(".")
                val minIndex = Math.min(oldNumbers.size, newNumbers.size)
                for (i in 0 until minIndex) {
                    val oldNumber = Integer.valueOf(oldNumbers[i])!!
                    val newNumber = Integer.valueOf(newNumbers[i])!!
                    if (oldNumber < newNumber) {
                        returnVal = -1
                        break
                    } else if (oldNumber > newNumber) {
                        returnVal = 1
                        break
                    }
                }
                // When every shared part is equal, the longer name counts as newer, so "1.4"
                // against "1.4.0" gives -1.
                if (returnVal == 0) {
                    if (oldNumbers.size != newNumbers.size) {
                        returnVal = if (oldNumbers.size > newNumbers.size) 1 else -1
                    }
                }
            } catch (ex: Exception) {
                ex.message?.let { Log.w(TAG, it) }
                ex.printStackTrace()
            }

            return returnVal

        }
    }
}
