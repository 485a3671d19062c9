/*
 * Stateless helpers used across the app: window and permission checks, intents for the settings
 * page and the store listing, display size, version name, SIM and device ids, and a country check
 * against restrictedCountries. Each method reads the platform again on every call, and nothing is
 * cached.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.torteren.camera.maker.AppApplication
import java.util.Locale

object AppUtils {
    /**
     * Some callers reach the helpers as AppUtils.utils.x; this is the same object.
     */
    val utils get() = this

    /**
     * Countries where the GDPR applies (EU, EEA, UK) plus Switzerland, as ISO 3166 codes.
     */
    private val restrictedCountries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
        "IS", "LI", "NO", "GB", "UK", "CH"
    )

    fun setWindowFullScreen(window: Window) {
        // FLAG_FULLSCREEN hides the status bar for this window only, and nothing in this object
        // clears it again.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Returns the permissions of [permissions] that are not granted yet, in the given order.
     */
    fun filterMissingPermissions(context: Context, permissions: List<String>): List<String> {
        // An empty input gives an empty list; permissions are only checked here, never requested.
        return permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Resources.getSystem() needs no context, and its metrics describe the whole display rather
     * than any one window.
     */
    fun getDisplayWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getDisplayHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Opens the store app on this app's listing; without a store app, the listing's web page.
     */
    fun openPlayStoreListing(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The same intent is reused with only its data swapped; if no browser handles it
            // either, the second ActivityNotFoundException reaches the caller.
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            context.startActivity(intent)
        }
    }

    fun getVersionName(): String {
        val app = AppApplication.app
        // A null versionName becomes an empty string.
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }

    fun getAppVersionName(): String = getVersionName()

    /**
     * The mobile country and network code of the SIM (e.g. "46000"), or "" without a SIM.
     */
    fun getSimOperatorCode(context: Context): String {
        // A missing telephony service and a missing SIM both give an empty string.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.simOperator ?: ""
    }

    /**
     * The last 4 characters of the device's ANDROID_ID, or "" when it has none.
     */
    fun getDeviceIdSuffix(): String {
        val androidId = Settings.Secure.getString(AppApplication.app.contentResolver, Settings.Secure.ANDROID_ID)
        // takeLast keeps shorter ids whole, so an id of 3 characters is returned as it is.
        return androidId?.takeLast(4) ?: ""
    }

    /**
     * True when the SIM country, the network country or the locale country is one where the GDPR
     * applies; the consent dialog is then shown.
     */
    fun isRegionRestricted(context: Context): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Any one of the three sources is enough: a SIM country of "de" gives true even when the
        // locale country is US.
        val countries = listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
        // Telephony reports lowercase codes, so each is uppercased with the ROOT locale before the
        // lookup; null and empty values never match.
        return countries.any { it != null && it.uppercase(Locale.ROOT) in restrictedCountries }
    }
}
