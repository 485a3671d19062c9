/*
 * One-time consent report, guarded by the channelReported preference.
 */
package service

import app.datastore.AppPreference

object GdprClient {
    /**
     * Records the device once per install after consent: the device id suffix is kept in the
     * preferences and the report is logged. No server is named for it, so nothing is sent.
     */
    fun reportDevice(operatorCode: String, deviceSuffix: String, versionName: String) {
        // Once the flag is set, later calls return at once, so a new suffix is never stored.
        if (AppPreference.PreferenceKeys.channelReported) {
            return
        }
        AppPreference.PreferenceKeys.gdprRandomAndroidId = deviceSuffix
        AppPreference.PreferenceKeys.channelReported = true
        // operatorCode and versionName are only logged, never stored.
        System.out.println("gdpr report, operator = $operatorCode, device = $deviceSuffix, version = $versionName")
    }
}
