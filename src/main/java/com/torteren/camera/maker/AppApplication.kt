/*
 * Sets up the app once per process start and follows the main camera screen's start and stop to
 * report returns from background. onCreate runs its steps in a fixed order: it stores itself in
 * the static app, sets a view tag id, initializes app services with app, registers itself for
 * activity lifecycle events, starts analytics and records the launch open event, and then starts
 * the ad SDK. The ad SDK starts asynchronously, and only its success callback sets sdkInited,
 * which the splash screen reads through isSdkInited. mainCameraStopped is shared between
 * onActivityStopped and onActivityStarted so that each start following a stop sends one
 * background-open event.
 */
package com.torteren.camera.maker

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import com.torteren.camera.maker.activity.MainCameraActivity
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils
import app.datastore.AppPreference
import event.OpenEvent
import org.json.JSONException
import org.json.JSONObject
import service.AppInitializer
import viewtag.ViewTagConfig
import xyz.calretra.ad.CalreTraSDK
import xyz.calretra.ad.config.AdInitConfig
import xyz.calretra.ad.init.inter.InitCallback

@SuppressLint("StaticFieldLeak")
class AppApplication : Application(), ActivityLifecycleCallbacks{

    /**
     * Builds the analytics server URL from a fixed host with the project passed as a query
     * parameter.
     */
    object SensorsConfig {
        fun getSensorsUrl(): String {
            val serverHost = "sensors.example"
            return "https://$serverHost/sa?project=Grid_Editor"
        }
    }

    /**
     * Set whenever MainCameraActivity stops, including when another activity covers it, and
     * cleared on its next start.
     */
    private var mainCameraStopped = false
    /**
     * Stays false until the ad SDK reports success, and never returns to false after that.
     */
    private var sdkInited = false
    private val adSdkVersion = "13"
    private val adAppId = "YOUR_CALRETRA_APP_ID"
    private val adApiKey = "YOUR_CALRETRA_API_KEY"

    fun isSdkInited(): Boolean = sdkInited

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        System.out.println("onActivityCreated, activity = " + activity.javaClass.simpleName)
    }
    override fun onActivityStarted(activity: Activity) {
        // On the first start the flag is still false, so no event is sent here; initSensorsData
        // records the launch open instead.
        if(activity is MainCameraActivity){
            if(mainCameraStopped){
                mainCameraStopped = false
                OpenEvent(
                    AppPreference.PreferenceKeys.firstLaunch,
                    OpenEvent.Source.Open_from_background
                ).track()
            }
        }
    }
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        if(activity is MainCameraActivity){
            mainCameraStopped = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {    }

    override fun onCreate() {
        super.onCreate()


        // Must be assigned before initAppServices, which passes app; reading the lateinit app
        // before this line throws UninitializedPropertyAccessException.
        app = this

        setGlideViewTagId()
        initAppServices()
        registerLifecycleCallbacks()
        initSensorsData()
        initCalreTra()
    }

    private fun initCalreTra() {
        System.out.println("initCalretra")

        // isSyncInit(false) makes the SDK report back later through the callback, so onCreate
        // returns before it finishes and the splash can run while sdkInited is still false.
        val initConfig = AdInitConfig.Builder()
            .appId(adAppId)
            .apiKey(adApiKey)
            .isSyncInit(false)
            .build()
        CalreTraSDK.Singleton.INSTANCE.init(this, initConfig, object : InitCallback {
            // A failure is only logged; sdkInited stays false, so the splash skips its ad and
            // moves on with code 205.
            override fun fail(code: Int, msg: String) {
                System.out.println("initCalretra fail code: $code, msg: $msg")
            }

            override fun success() {
                System.out.println("initCalretra success")
                setSdkInited(true)
            }
        })
    }

    companion object {
        lateinit var app: AppApplication
            /**
             * Only the class itself can set app, and it does so in onCreate.
             */
            private set
    }

    private fun setGlideViewTagId() {
        ViewTagConfig.setTagId(R.id.glide_custom_view_target_tag)
    }

    private fun initAppServices() {
        AppInitializer.init(app)
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(this)
    }

    private fun initSensorsData() {
        val saConfigureOptions =
            SAConfigOptions(SensorsConfig.getSensorsUrl())
        saConfigureOptions.enableLog(false)
        // The analytics SDK must be started here before sharedInstance is used below; super
        // properties registered after this are attached to every later event.
        SensorsDataAPI.startWithConfigOptions(this, saConfigureOptions)
        try {
            val superProperty = JSONObject()
            superProperty.put("uuid", SensorsDataUtils.getAndroidID(this))
            superProperty.put("product", "iCamera")
            val sdkInstance = SensorsDataAPI.sharedInstance()
            sdkInstance.registerSuperProperties(superProperty)
            sdkInstance.trackAppInstall()
            // Reads firstLaunch before the next line clears it, so only the first run after
            // install reports it as true; reversing the two lines would always send false.
            OpenEvent(
                AppPreference.PreferenceKeys.firstLaunch,
                OpenEvent.Source.Open_currently
            ).track()
            AppPreference.PreferenceKeys.firstLaunch = false
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Public so the ad SDK's success callback can set the flag.
     */
    fun setSdkInited(sdkInited: Boolean) {
        this.sdkInited = sdkInited
    }


}
