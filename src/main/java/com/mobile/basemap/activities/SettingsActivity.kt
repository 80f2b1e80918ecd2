/*
 * Hosts the settings screen: it places a SettingsFragment in the window's content area and acts as
 * that fragment's listener. Each choice becomes one of four things: a write to a shared singleton
 * or the injected data model, a new screen, a confirmation dialog, or a result handed back to the
 * calling screen. Injection in onCreate must run before any listener method touches offlineMaps,
 * basemapApi or mDataModel. Several handlers check mDataModel.isInitialized and return quietly if
 * it is not. Choices the caller must act on, such as logout, subscriptions or the outcome of
 * account deletion, leave through setResult with an "action" extra or a forwarded Intent, followed
 * by finish.
 */
package com.mobile.basemap.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.instabug.bug.BugReporting
import com.instabug.library.Instabug
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.common.OfflineMapsManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.enums.settings.CoordsSetting
import com.mobile.basemap.datamodel.enums.settings.DownloadLocationSetting
import com.mobile.basemap.datamodel.enums.settings.SyncingSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.fragments.SettingsFragment
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.GpsUtils

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class SettingsActivity : BaseActivity(), SettingsFragment.SettingsFragmentListener {

    /**
     * Set to true in onStart and never reset, so onDownloadLocationChange ignores any call that
     * arrives before the activity has first started.
     */
    private var init: Boolean = false

    // region Injected modules
    @Inject
    internal lateinit var offlineMaps: OfflineMapsManager
    @Inject
    internal lateinit var basemapApi: BasemapAPI
    /**
     * Some handlers test this::mDataModel.isInitialized before use, while logout, the cache debug
     * report and the style refresh read it directly and rely on onCreate having already run the
     * injection.
     */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as BaseMap).netComponent.inject(this)

        // Paints the system navigation bar with the app's black colour resource while this
        // activity is in front.
        this.window.setNavigationBarColor(ContextCompat.getColor(this, R.color.Black))

        // Committing a transaction on a destroyed manager or after state is saved throws
        // IllegalStateException, so the fragment is added only while the manager can still accept
        // commits.
        if (!supportFragmentManager.isDestroyed && !supportFragmentManager.isStateSaved) {
            // On recreation the fragment manager restores the existing SettingsFragment by itself,
            // and adding another here would stack a second copy.
            if (savedInstanceState == null) {
                // The window's content view is the container, so the activity needs no layout of
                // its own.
                supportFragmentManager
                    .beginTransaction()
                    .replace(android.R.id.content, SettingsFragment())
                    .commit()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        init = true
    }

    // region Settings fragment listener methods
    override fun onDownloadLocationChange(downloadLocationSetting: DownloadLocationSetting) {
        if (init) {
            BaseMapToast.makeText(this, "TODO", Toast.LENGTH_SHORT)
        }
    }

    override fun onMapRotationChange(rotationAllowed: Boolean) {
        // Applied at once through MapController's static setter; nothing in this method saves the
        // value.
        MapController.allowRotation(rotationAllowed)
    }

    override fun onUnitsChange(unitsSetting: UnitsSetting?) {
        // The units go into the UomManager singleton, so every later reader of that instance sees
        // the new value.
        UomManager.getInstance().setUom(unitsSetting)
    }

    override fun onSyncingChange(syncingSetting: SyncingSetting) {
    }

    override fun onCoordsChange(coordsSetting: CoordsSetting?) {
        // Stored on GpsUtils' shared field, which every coordinate formatter reading that field
        // picks up.
        GpsUtils.coordsSetting = coordsSetting
    }

    override fun helpCenter() {
        // The page address travels in the EXTRA_URL extra, the same key rate() uses for the store
        // page.
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra(WebViewActivity.EXTRA_URL, "https://www.mapvendor.example/app-support/")
        startActivity(intent)
    }

    override fun reportBug() {
        // Report types are set before Instabug.show() so the prompt that appears uses them, and
        // then this activity finishes.
        BugReporting.setReportTypes(0, 1)
        Instabug.show()
        finish()
    }

    override fun restartAppTutorial() {
        // Saves the flag and closes settings; if injection has not happened, the tap does nothing
        // and the screen stays open.
        if (this::mDataModel.isInitialized) {
            mDataModel.saveLaunchTutorial(true)
            finish()
        }
    }

    override fun expireToken() {
        // Only flags the current token in the AccessTokenManager singleton.
        AccessTokenManager.getInstance().setCurrentTokenAsExpired()
    }

    override fun calibrateCompass() {
        if (!this::mDataModel.isInitialized) {
            return
        }

        mDataModel.saveShowCompassCalibration(true)
        finish()
    }

    override fun refreshObjects() {
        // Two early exits, each with a toast: there is no network, or a sync is already running.
        // Both are checked before any dialog is built.
        if (!NetworkUtil.getInstance().isNetworkAvailable(applicationContext)) {
            BaseMapToast.makeText(this, R.string.refresh_not_available_in_offline, Toast.LENGTH_SHORT)
            return
        }

        // if one sync is in progress already do not do anything
        if (BaseMap.isSyncInProgress) {
            BaseMapToast.makeText(this, R.string.refresh_not_sync_in_progress, Toast.LENGTH_SHORT)
            return
        }

        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("")
        alertDialog.setMessage(getString(R.string.refresh_objects_message))
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes") { dialog, which ->
            // Make sure only one synchronization
            if (!BaseMap.isSyncInProgress) {
                // The flag is checked again inside the Yes handler because a sync may have started
                // while the dialog was open. In that case the tap does nothing and the dialog
                // stays up. Otherwise the refresh is only requested through BaseMap and is not run
                // here.
                BaseMap.setRefreshAction(1)

                dialog.dismiss()
                // Leaves settings the ordinary back way, without setting a result.
                onBackPressed()
            }
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }

    override fun onOfflineMaplabelVisibleChange(offlineMaplabelVisibility: Boolean) {
        if (!this::mDataModel.isInitialized) {
            return
        }

        // Both visibility toggles redraw the same way: cached-map content is removed, then
        // boundaries for every cached map are added again. The toggled boolean is not passed on
        // here.
        MapController.removeCachedMapContent()
        MapController.addOfflineMapBoundaries(mDataModel.allCachedMaps, false)
    }

    override fun onOfflineMapVisibleInOnlineChange(offlineMapInOnlineVisibility: Boolean) {
        if (!this::mDataModel.isInitialized) {
            return
        }

        MapController.removeCachedMapContent()
        MapController.addOfflineMapBoundaries(mDataModel.allCachedMaps, false)
    }

    override fun rate() {
        val appPackageName = packageName
        // Builds the store page for this app's own package id and opens it in an in-app web view
        // instead of handing it to another app.
        val storeUrl = "https://play.google.com/store/apps/details?id=$appPackageName"
        val intent = Intent(this, GooglePlayWebViewActivity::class.java)
        intent.putExtra(GooglePlayWebViewActivity.EXTRA_URL, storeUrl)
        startActivity(intent)
    }

    override fun currentSubscriptions() {
        // Opens nothing itself; the caller receives RESULT_OK with action=action_subscriptions and
        // decides what to show.
        val result = Intent()
        result.putExtra("action", "action_subscriptions")
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun terms() {
        val intent = Intent(this, TermsSettingsActivity::class.java)
        startActivity(intent)
    }

    override fun privacyPolicy() {
        val intent = Intent(this, LocalWebViewActivity::class.java)
        // LocalWebViewActivity receives a file name through EXTRA_FILE_NAME, not an address.
        intent.putExtra(LocalWebViewActivity.EXTRA_FILE_NAME, "newer_privacy_policy.html")
        startActivity(intent)
    }

    override fun emailUs() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mapvendor.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Email to support")
        intent.putExtra(Intent.EXTRA_TEXT, "")

        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.type = "message/rfc822"

        startActivity(Intent.createChooser(intent, "Select Email Sending App :"))
    }

    override fun logout() {
        // Logout always passes through the offline-data warning first; the result for the caller
        // is set only in logoutAttemptWithDialog.
        warningOfflineLogoutAttempt()
    }

    override fun logOut() {
    }

    private fun warningOfflineLogoutAttempt() {
        val message = getString(R.string.warning_offline_logout)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("Warning!")
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, which ->
            logoutAttemptWithDialog()
            dialog.dismiss()
        }
        // Not cancelable, so the only way out is OK, which always leads on to the logout dialog.
        alertDialog.setCancelable(false)

        val icon = ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert)!!
        // Tints the platform alert icon red; MULTIPLY keeps the icon's shape and shading.
        icon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY)
        alertDialog.setIcon(icon)
        alertDialog.show()
    }

    private fun logoutAttemptWithDialog() {
        val allDirtyObjects = mDataModel.allDirtyObjects

        // Example: with three dirty objects the message is a leading space, part one, "3", then
        // part two, and with none it is the default text.
        val baseMessage = if (allDirtyObjects.size > 0) {
            " ${getString(R.string.logout_with_data_part_1)} ${allDirtyObjects.size} ${getString(R.string.logout_with_data_part2)}"
        } else {
            getString(R.string.logout_default_dialog_message)
        }

        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("Logout")
        alertDialog.setMessage(baseMessage)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, which ->
            val result = Intent()
            // RESULT_OK with action=action_logout hands the logout itself to the calling screen.
            result.putExtra("action", "action_logout")
            setResult(Activity.RESULT_OK, result)
            finish()

            dialog.dismiss()
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO") { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }

    override fun onDeleteAccount() {
        val intent = Intent(applicationContext, DeleteAccountActivity::class.java)
        // DeleteAccountActivity.requestCode is the request code that onActivityResult matches to
        // forward the deletion outcome.
        startActivityForResult(intent, DeleteAccountActivity.requestCode)
    }

    override fun cacheOverlayAsVector() {
        // Builds one text report in three sections. The first covers the data model's
        // synchronizable cached maps, the second BaseMap's download flag, and the third every
        // cache held by OfflineMapsManager. The report is then copied to the clipboard.
        val allCaches = mDataModel.allCachedMaps.toTypedArray()
        var message = ""
        for (cachedMap in allCaches) {
            if (!cachedMap.isSynchronizable) {
                continue
            }

            message += ("OfflineCacheDebug: CachedBasemap:" +
                "\nlocalId: " + cachedMap.localId +
                " \nremoteId: " + cachedMap.remoteId +
                " \ncacheName: " + cachedMap.name +
                " \nusingVectorTiles: " + cachedMap.isVectorCache +
                " \nisDownloading: " + cachedMap.isDownloading +
                " \nisDownloadingMapbox: " + cachedMap.isDownloadingMapbox +
                " \nisDownloadEnabled: " + cachedMap.isDownloadEnabled +
                " \nisDownloaded: " + cachedMap.isDownloaded +
                " \ndownloadProgress: " + cachedMap.downloadProgress +
                " \ndownloadedBytes: " + cachedMap.downloadedBytes +
                " \nmapboxProgress: " + cachedMap.mapBoxProgress +
                " \nestimateCacheSize: " + cachedMap.cacheSizeEstimate +
                " \nfileSize: " + cachedMap.fileSize +
                " \nzipFileSize: " + cachedMap.zipFileSize +
                " \ncachedStatus: " + cachedMap.cacheStatus +
                " \ncacheStatusString: " + cachedMap.cacheStatusString +
                " \nserverProgress: " + cachedMap.serverPercentComplete +
                " \nupdatedFrom: " + cachedMap.updatedFrom +
                " \ntotalProgress: " + cachedMap.totalProgress +
                " \nisOnError: " + cachedMap.isOnError +
                " \nerrorMessage: " + cachedMap.errorMessage +
                " \nisQueued: " + cachedMap.isQueued + " \n")
        }

        message += "\n \n BaseMap download in progress: " + BaseMap.isDownloadingCache
        message += "\n \n Manager info \n \n"

        // The manager's list is not filtered, so comparing the two sections shows where the data
        // model and the manager disagree.
        for (cachedMap in offlineMaps.caches) {
            message += ("OfflineCacheDebug: CachedBasemap:" +
                "\nlocalId: " + cachedMap.localId +
                " \nremoteId: " + cachedMap.remoteId +
                " \ncacheName: " + cachedMap.name +
                " \nusingVectorTiles: " + cachedMap.isVectorCache +
                " \nisDownloading: " + cachedMap.isDownloading +
                " \nisDownloadingMapbox: " + cachedMap.isDownloadingMapbox +
                " \nisDownloadEnabled: " + cachedMap.isDownloadEnabled +
                " \nisDownloaded: " + cachedMap.isDownloaded +
                " \ndownloadProgress: " + cachedMap.downloadProgress +
                " \ndownloadedBytes: " + cachedMap.downloadedBytes +
                " \nmapboxProgress: " + cachedMap.mapBoxProgress +
                " \nestimateCacheSize: " + cachedMap.cacheSizeEstimate +
                " \nfileSize: " + cachedMap.fileSize +
                " \nzipFileSize: " + cachedMap.zipFileSize +
                " \ncachedStatus: " + cachedMap.cacheStatus +
                " \ncacheStatusString: " + cachedMap.cacheStatusString +
                " \nserverProgress: " + cachedMap.serverPercentComplete +
                " \nupdatedFrom: " + cachedMap.updatedFrom +
                " \ntotalProgress: " + cachedMap.totalProgress +
                " \nisOnError: " + cachedMap.isOnError +
                " \nerrorMessage: " + cachedMap.errorMessage +
                " \nisQueued: " + cachedMap.isQueued + " \n")
        }

        // The confirmation dialog is built inside the callback given to copyTextToClipboard, so it
        // shows only when that helper invokes it.
        BaseMapUtils.copyTextToClipboard(this, message) {
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setTitle("Offline cache debug info")
            alertDialog.setMessage("Copied to clipboard!")
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, which -> dialog.dismiss() }
            alertDialog.show()
        }
    }

    /**
     * Update MapStyles in local storage
     */
    override fun refreshVectorStyles() {
        // First create a set of all the style ids available in vector cached maps
        val styles = ArrayList<String>()
        // Collects each distinct style id from downloaded, synchronizable cached maps. For each
        // layer it takes the base id, plus the overlay and labels overlay ids when they are
        // non-null. The ArrayList with contains keeps first-seen order and drops repeats, so two
        // maps sharing base style "a" lead to a single fetch for "a".
        val cachedMaps = mDataModel.allCachedMaps
        for (cachedMap in cachedMaps) {
            // Make sure is a synchronizable cached map
            if (!cachedMap.isSynchronizable || !cachedMap.isDownloaded) {
                continue
            }

            // Get all the layer styles
            val cachedLayers = cachedMap.layers
            for (cachedLayer in cachedLayers) {
                // The base style id
                if (!styles.contains(cachedLayer.id)) {
                    styles.add(cachedLayer.id)
                }

                // The overlay style
                if (cachedLayer.overlayLayerId != null) {
                    // The nullable ids are compared and stored as strings through toString().
                    if (!styles.contains(cachedLayer.overlayLayerId.toString())) {
                        styles.add(cachedLayer.overlayLayerId.toString())
                    }
                }

                // The labels overlay style
                if (cachedLayer.vectorStyleLabelsOverlayId != null) {
                    if (!styles.contains(cachedLayer.vectorStyleLabelsOverlayId.toString())) {
                        styles.add(cachedLayer.vectorStyleLabelsOverlayId.toString())
                    }
                }
            }
        }

        // Now that we have all the styles we want to refresh lets call the backend
        GlobalScope.launch(Dispatchers.IO) {
            // Fetches run one after another on the IO dispatcher in GlobalScope, so they are not
            // tied to this activity's lifetime. A null reply skips that style, and any other reply
            // is parsed as JSON and serialised again before storage.
            for (style in styles) {
                try {
                    val mapStyle = basemapApi.getLayerStyle(style)

                    // Make sure we have a valid mapstyle
                    if (mapStyle != null) {
                        // Store the map style
                        val json = JSONObject(mapStyle)
                        // Stored under the same style id that was used for the fetch.
                        FileUtil.storeLayerStyle(applicationContext, style, json.toString())
                    }
                } catch (e: Exception) {
                    // A style that cannot be fetched or parsed is skipped.
                    continue
                }
            }
        }
    }
    // endregion

    // region Android ondistory callback methods
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any data from DeleteAccountActivity is passed up as RESULT_OK whatever its
            // resultCode; with no data, settings closes without setting a result here.
            DeleteAccountActivity.requestCode -> {
                if (data != null) {
                    setResult(Activity.RESULT_OK, data)
                }
                finish()
            }
        }
    }
    // endregion

    companion object {
        private const val HELP_CENTER = "help center"
        private const val INSTABUG = "report a bug"
        private const val APP_TUTORIAL = "restart_app_tutorial"
        private const val EXPIRE_TOKEN = "expire_token"
        private const val OFFLINE_MAPS_VISIBLE = "offline_maps_visible"
        private const val OFFLINE_MAPS_LABELS = "offline_maps_labels"
        private const val RATE_US = "rate on play store"
        private const val SUBSCRIPTIONS = "subscriptions"
        private const val TERMS = "terms"
        private const val CONTACT = "contact"
        private const val POLICY = "policy"
    }
}
