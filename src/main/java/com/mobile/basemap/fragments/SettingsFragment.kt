/*
 * Hosts the app's settings screen and relays user actions and setting changes to the hosting
 * activity through SettingsFragmentListener. onCreate loads one of two preference XML files based
 * on the profile's login provider. It then walks the tree once so that list summaries are filled
 * in and the current values of the watched settings are pushed to the listener. Tappable entries
 * get click handlers that forward to the matching listener method. Later edits to the shared
 * preferences arrive through onSharedPreferenceChanged and take the same update path as the
 * initial walk.
 */
package com.mobile.basemap.fragments

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.enums.settings.CoordsSetting
import com.mobile.basemap.datamodel.enums.settings.DownloadLocationSetting
import com.mobile.basemap.datamodel.enums.settings.SyncingSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.utils.SettingsUtils
import javax.inject.Inject

class SettingsFragment:
    PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Must be injected in onCreate before the login-provider check reads it; if injection is
     * skipped, that read throws because the property is lateinit.
     */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Callbacks the hosting activity implements. Some are action requests from tapped entries, and
     * the on*Change methods carry a setting's freshly read value.
     */
    interface SettingsFragmentListener {
        fun helpCenter()
        fun terms()
        fun privacyPolicy()
        fun restartAppTutorial()
        fun calibrateCompass()
        fun onMapRotationChange(rotationAllowed: Boolean)
        fun rate()
        fun reportBug()
        fun currentSubscriptions()
        fun onSyncingChange(syncingSetting: SyncingSetting)
        fun onDownloadLocationChange(downloadLocationSetting: DownloadLocationSetting)
        fun onUnitsChange(unitsSetting: UnitsSetting?)
        fun onCoordsChange(coordsSetting: CoordsSetting?)
        fun logout()
        fun refreshVectorStyles()
        fun cacheOverlayAsVector()
        fun expireToken()
        fun emailUs()
        fun onDeleteAccount()
        fun refreshObjects()
        fun onOfflineMaplabelVisibleChange(offlineMaplabelVisibility: Boolean)
        fun onOfflineMapVisibleInOnlineChange(offlineMapInOnlineVisibility: Boolean)
    }

    /**
     * Both fields are set in onAttach, which runs before onCreate, so later null checks only guard
     * the detached case.
     */
    private var settingsFragmentListener: SettingsFragmentListener? = null
    private var mContext: Context? = null

    /**
     * Preferences are loaded in onCreate instead, after the shared-preferences file name is set
     * and injection has run.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // No-op
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = activity.applicationContext
        // The hosting activity must implement SettingsFragmentListener; otherwise this cast
        // throws.
        settingsFragmentListener = activity as SettingsFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the XML is inflated so the preferences read and write this named
        // file rather than the default one.
        preferenceManager.sharedPreferencesName = "com.mobile.basemap"

        (activity?.application as? BaseMap)?.netComponent?.inject(this)

        // A DeviceId login gets the free-trial layout. Any other provider, or a null profile, gets
        // the full settings layout.
        if (mDataModel.profile?.loginProvider == LoginProviderEnum.DeviceId) {
            addPreferencesFromResource(R.xml.settings_free_trial)
        } else {
            addPreferencesFromResource(R.xml.settings)
        }

        // This is paired with the unregister call in onDestroy; without it, edits made on the
        // screen would never reach the listener.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)

        val preferenceScreen: PreferenceScreen = preferenceScreen
        // Besides filling in summaries, this walk calls handleUpdateReference for every leaf. The
        // listener therefore receives each watched setting's stored value once during creation.
        initSummary(preferenceScreen)

        // Each call is a no-op for keys that are absent from the inflated XML.
        setGotoListener(HELP_CENTER)
        setGotoListener(APP_TUTORIAL)
        setGotoListener(CALIBRATE_COMPASS)
        setGotoListener(EXPIRE_TOKEN)
        setGotoListener(REFRESH_OBJECTS)
        setGotoListener(INSTABUG)
        setGotoListener(RATE)
        setGotoListener(SUBSCRIPTIONS)
        setGotoListener(TERMS)
        setGotoListener(PRIVACY_POLICY)
        setGotoListener(EMAIL_US)
        setGotoListener(LOGOUT_KEY)
        setGotoListener(REFRESH_VECTOR_STYLE)
        setGotoListener(VECTOR_CACHE)
        setGotoListener(DELETE_ACCOUNT)

        // Because the subject is the constant "prod", only the else branch runs, and the title
        // becomes the localized version label followed by the fixed version text.
        mContext?.let { context ->
            (preferenceScreen.findPreference<PreferenceScreen>("settings_version"))?.let { version ->
                when ("prod") {
                    "staging", "preprod" -> when ("prod") {
                        "staging" -> version.title = context.getString(R.string.version) + " 5.2.9 (1658865082) ${context.getString(R.string.staging)}"
                        "preprod" -> version.title = context.getString(R.string.version) + " 5.2.9 (1658865082) ${context.getString(R.string.preprod)}"
                        else -> Unit
                    }
                    else -> version.title = context.getString(R.string.version) + " 5.2.9 (1658865082)"
                }
            }
        }

        // The expire-token and vector-cache entries got click listeners above but are removed here
        // if found, so they are not shown.
        preferenceScreen.findPreference<PreferenceScreen>(EXPIRE_TOKEN)?.let {
            preferenceScreen.removePreference(it)
        }

        preferenceScreen.findPreference<PreferenceScreen>(VECTOR_CACHE)?.let {
            preferenceScreen.removePreference(it)
        }
    }

    /**
     * Looks up the entry by key and attaches a handler that dispatches on the same key. A key
     * missing from the screen gets no handler.
     */
    private fun setGotoListener(key: String) {
        val global: PreferenceScreen? = findPreference(key)
        global?.let {
            it.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    when (key) {
                        HELP_CENTER -> settingsFragmentListener?.helpCenter()
                        APP_TUTORIAL -> settingsFragmentListener?.restartAppTutorial()
                        CALIBRATE_COMPASS -> settingsFragmentListener?.calibrateCompass()
                        INSTABUG -> settingsFragmentListener?.reportBug()
                        RATE -> settingsFragmentListener?.rate()
                        SUBSCRIPTIONS -> settingsFragmentListener?.currentSubscriptions()
                        EXPIRE_TOKEN -> settingsFragmentListener?.expireToken()
                        TERMS -> settingsFragmentListener?.terms()
                        PRIVACY_POLICY -> settingsFragmentListener?.privacyPolicy()
                        EMAIL_US -> settingsFragmentListener?.emailUs()
                        LOGOUT_KEY -> settingsFragmentListener?.logout()
                        REFRESH_VECTOR_STYLE -> settingsFragmentListener?.refreshVectorStyles()
                        VECTOR_CACHE -> settingsFragmentListener?.cacheOverlayAsVector()
                        REFRESH_OBJECTS -> settingsFragmentListener?.refreshObjects()
                        DELETE_ACCOUNT -> settingsFragmentListener?.onDeleteAccount()
                    }
                    // Returning true marks the click as handled.
                    true
                }
        }
    }

    /**
     * This is a depth-first walk. Groups, including nested screens and categories, recurse into
     * each child, and only leaf preferences are updated.
     */
    private fun initSummary(preference: Preference) {
        if (preference is PreferenceGroup) {
            for (idx in 0 until preference.preferenceCount) {
                initSummary(preference.getPreference(idx))
            }
        } else {
            updatePreference(preference)
        }
    }

    /**
     * A null preference is ignored, for example when a changed key has no entry on this screen.
     */
    private fun updatePreference(preference: Preference?) {
        preference?.let {
            if (it is ListPreference) {
                val listPreference: ListPreference = it
                // The summary shows the label of the selected value. It is null when the stored
                // value matches no entry.
                listPreference.summary = listPreference.entry
            }

            handleUpdateReference(it.key)
        }
    }

    /**
     * Compares the key against keys read from string resources. When it matches, the setting is
     * re-read through SettingsUtils from the application context and passed to the matching
     * listener callback. Unmatched keys do nothing.
     */
    private fun handleUpdateReference(key: String) {
        val syncingKey = resources.getString(R.string.settings_key_syncing)
        val downloadLocationKey = resources.getString(R.string.settings_key_download_location)
        val mapRotationKey = resources.getString(R.string.settings_key_map_rotation)
        val unitsKey = resources.getString(R.string.settings_key_units)
        val coordsKey = resources.getString(R.string.settings_key_coords)
        val offlineMapsLabelsKey = resources.getString(R.string.settings_key_offline_maps_labels)
        val offlineMapsVisibilityKey = resources.getString(R.string.settings_key_offline_maps_visiblity)

        // This is skipped entirely if the fragment was never attached.
        mContext?.let {
            when (key) {
                syncingKey -> settingsFragmentListener?.onSyncingChange(SettingsUtils.getSyncing(it))
                downloadLocationKey -> settingsFragmentListener?.onDownloadLocationChange(SettingsUtils.getDownloadLocation(it))
                mapRotationKey -> settingsFragmentListener?.onMapRotationChange(SettingsUtils.getMapRotation(it))
                unitsKey -> settingsFragmentListener?.onUnitsChange(SettingsUtils.getUnits(it))
                coordsKey -> settingsFragmentListener?.onCoordsChange(SettingsUtils.getCoords(it))
                offlineMapsLabelsKey -> settingsFragmentListener?.onOfflineMaplabelVisibleChange(SettingsUtils.getLabelOfflineMapVisibility(it))
                offlineMapsVisibilityKey -> settingsFragmentListener?.onOfflineMapVisibleInOnlineChange(SettingsUtils.getOfflineMapVisibilityInOnline(it))
            }
        }
    }

    /**
     * Fires for any key written to the shared-preferences file. The key is then routed through the
     * same update path as the initial walk.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        key?.let {
            updatePreference(findPreference(it))
        }
    }

    /**
     * This undoes the registration made in onCreate so the preferences file holds no reference to
     * this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        preferenceScreen.sharedPreferences
                ?.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * These are preference keys that must match the keys in the settings XML files; the watched
     * setting keys are taken from string resources instead.
     */
    companion object {
        private const val TERMS = "settings_terms_of_use"
        private const val PRIVACY_POLICY = "settings_privacy_policy"
        private const val APP_TUTORIAL = "restart_app_tutorial"
        private const val HELP_CENTER = "settings_help_center"
        private const val CALIBRATE_COMPASS = "calibrate_compass"
        private const val RATE = "settings_rate_on_play_store"
        private const val INSTABUG = "settings_instabug"
        private const val SUBSCRIPTIONS = "settings_subscriptions"
        private const val EXPIRE_TOKEN = "expire_token"
        private const val REFRESH_VECTOR_STYLE = "refresh_vector_style"
        private const val REFRESH_OBJECTS = "refresh_objects"
        private const val VECTOR_CACHE = "vector_cache"
        private const val LOGOUT_KEY = "settings_logout"
        private const val EMAIL_US = "settings_email_us"
        private const val OFFLINE_MAPS_LABELS = "offline_maps_labels"
        private const val OFFLINE_MAPS_VISIBILITY = "offline_maps_visibility"
        private const val DELETE_ACCOUNT = "settings_delete_account"
    }

}
