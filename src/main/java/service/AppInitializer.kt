/*
 * Start-up hook that receives the application and holds no state.
 */
package service

import android.app.Application

object AppInitializer {
    /**
     * Start-up of the app's own services. The only one is the preference store, which opens on
     * first use with AppApplication.app, so this just logs the start.
     */
    fun init(application: Application) {
        // On Android, System.out output goes to logcat.
        System.out.println("AppInitializer init, package = " + application.packageName)
    }
}
