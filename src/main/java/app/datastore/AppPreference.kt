/*
 * Stores app settings as typed properties of PreferenceKeys, each delegated to a PrefDelegate that
 * reads or writes one key in a Preferences DataStore. Every property get or set blocks the calling
 * thread with runBlocking until the store returns its current data or finishes the edit. The store
 * is built on first access by DataStoreInitializer. Nothing is cached here, so each read goes back
 * to the store.
 */
package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.torteren.camera.maker.AppApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlin.reflect.KProperty

object AppPreference {
    /**
     * Created lazily on first property access, so AppApplication.app must already hold
     * the application by then.
     */
    private val dataStore by lazy(DataStoreInitializer)

    /**
     * This is a Function0 so it can be passed straight to lazy. lazy's default synchronized mode
     * runs invoke at most once, so concurrent first reads share one store.
     */
    private object DataStoreInitializer : Function0<DataStore<Preferences>> {
        override operator fun invoke() = createDataStore(AppApplication.app)
    }

    // Property delegate backed by the preferences data store; the default value's type picks the key type.
    class PrefDelegate<R>(
        private val key: String,
        private val defaultValue: R
    ) {
        /**
         * The key type comes from the runtime type of defaultValue, not from the property. For
         * example, screenWidthPref has default 0, so it reads intPreferencesKey("screen_width").
         * Any default other than Boolean, Int, Float or String, such as a Long, throws
         * IllegalArgumentException on the first read.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>) = runBlocking {
            val prefKey = when (defaultValue) {
                is Boolean -> booleanPreferencesKey(key)
                is Int -> intPreferencesKey(key)
                is Float -> floatPreferencesKey(key)
                is String -> stringPreferencesKey(key)
                else -> throw IllegalArgumentException()
            }
            // first() takes only the current snapshot and does not keep observing. An absent key
            // yields defaultValue, and the result is cast unchecked to R.
            dataStore.data.map { prefs -> prefs[prefKey] ?: defaultValue }.first() as R
        }

        /**
         * The key type follows the runtime type of the value being written. Because R is fixed by
         * the default, it matches the type the getter reads. Each call is its own edit
         * transaction. So appLaunchCount++ is a blocking read followed by a separate blocking
         * write, and is not atomic across threads.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: R) = runBlocking {
            when (value) {
                is Boolean -> dataStore.edit { it[booleanPreferencesKey(key)] = value }
                is Int -> dataStore.edit { it[intPreferencesKey(key)] = value }
                is Float -> dataStore.edit { it[floatPreferencesKey(key)] = value }
                is String -> dataStore.edit { it[stringPreferencesKey(key)] = value }
                else -> throw IllegalArgumentException()
            }
        }
    }

    /**
     * Each private delegate is paired with one public var below, whose type is inferred from the
     * delegate's default. For example, cameraTimerShortVideo is an Int that reads 6 until set, and
     * firstLaunch is a Boolean that reads true until set. The string is the stored key name, so
     * changing it makes earlier saved values read back as the default.
     */
    object PreferenceKeys {
        private val hasCameraCharacteristicsPref = PrefDelegate("has_camera_characteristics", false)
        private val hasAgreedPref = PrefDelegate("has_agreed", false)
        private val hasScreenSizePref = PrefDelegate("has_screen_size", false)
        private val screenWidthPref = PrefDelegate("screen_width", 0)
        private val screenHeightPref = PrefDelegate("screen_height", 0)
        private val hasRatingPref = PrefDelegate("has_rating", false)
        private val appLaunchCountPref = PrefDelegate("app_launch_count", 0)
        private val galleryLaunchCountPref = PrefDelegate("gallery_launch_count", 0)
        private val ratingHistoryPref = PrefDelegate("rating_history", "")
        private val cameraBackPhotoQualityPref = PrefDelegate("camera_back_photo_quality", 0)
        private val cameraBackVideoQualityPref = PrefDelegate("camera_back_video_quality", 0)
        private val cameraFrontPhotoQualityPref = PrefDelegate("camera_front_photo_quality", 0)
        private val cameraFrontVideoQualityPref = PrefDelegate("camera_front_video_quality", 0)
        private val cameraTimerPref = PrefDelegate("camera_timer", 0)
        private val cameraTimerShortVideoPref = PrefDelegate("camera_timer_short_video", 6)
        private val cameraIdPref = PrefDelegate("camera_id", 1)
        private val cameraFlashPref = PrefDelegate("camera_flash", 2)
        private val cameraLensPref = PrefDelegate("camera_lens", 0)
        private val cameraBackIsSupportVideo4KPref = PrefDelegate("camera_back_is_support_video_4k", false)
        private val cameraFrontIsSupportVideo4KPref = PrefDelegate("camera_front_is_support_video_4k", false)
        private val cameraBackIsSupportVideo60PPref = PrefDelegate("camera_back_is_support_video_60p", false)
        private val cameraFrontIsSupportVideo60PPref = PrefDelegate("camera_front_is_support_video_60p", false)
        private val gdprRandomAndroidIdPref = PrefDelegate("gdpr_random_android_id", "")
        private val firstLaunchPref = PrefDelegate("camera_first_launch", true)
        private val channelReportedPref = PrefDelegate("channel_reported", false)

        /**
         * Each access goes through the delegate's getValue or setValue, so every read or write of
         * these vars touches the data store.
         */
        var hasCameraCharacteristics by hasCameraCharacteristicsPref
        var hasAgreed by hasAgreedPref
        var hasScreenSize by hasScreenSizePref
        var screenWidth by screenWidthPref
        var screenHeight by screenHeightPref
        var hasRating by hasRatingPref
        var appLaunchCount by appLaunchCountPref
        var galleryLaunchCount by galleryLaunchCountPref
        var ratingHistory by ratingHistoryPref
        var cameraBackPhotoQuality by cameraBackPhotoQualityPref
        var cameraBackVideoQuality by cameraBackVideoQualityPref
        var cameraFrontPhotoQuality by cameraFrontPhotoQualityPref
        var cameraFrontVideoQuality by cameraFrontVideoQualityPref
        var cameraTimer by cameraTimerPref
        var cameraTimerShortVideo by cameraTimerShortVideoPref
        var cameraId by cameraIdPref
        var cameraFlash by cameraFlashPref
        var cameraLens by cameraLensPref
        var cameraBackIsSupportVideo4K by cameraBackIsSupportVideo4KPref
        var cameraFrontIsSupportVideo4K by cameraFrontIsSupportVideo4KPref
        var cameraBackIsSupportVideo60P by cameraBackIsSupportVideo60PPref
        var cameraFrontIsSupportVideo60P by cameraFrontIsSupportVideo60PPref
        var gdprRandomAndroidId by gdprRandomAndroidIdPref
        var firstLaunch by firstLaunchPref
        var channelReported by channelReportedPref
    }
}
