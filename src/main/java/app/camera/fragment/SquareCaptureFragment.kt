/*
 * Camera mode built on NormalCameraFragment that keeps its own CameraConfig in the view model's
 * shared map, keyed by this class's simple name and created with ratio 2 on first read. A restart
 * rebinds the camera through bindCamera with fixed arguments.
 */
package app.camera.fragment

import app.camera.CameraHelper.CameraConfig
import analytics.FeatureEvent.Feature as Kind
import androidx.camera.core.CameraSelector

class SquareCaptureFragment : NormalCameraFragment() {

    override fun getFragmentId(): Int {
        return 10
    }

    override val cameraConfig: CameraConfig
        get() {
            val className = SquareCaptureFragment::class.java.simpleName
            // create the default config for this mode on first access
            if (!viewModel.cameraConfigs.containsKey(className)) {
                val config = CameraConfig()
                config.ratio = 2
                viewModel.cameraConfigs.put(className, config)
            }
            val config = viewModel.cameraConfigs[className]
            // The entry is put just above when absent, so this check throws only if the map
            // returns null right after that put.
            return checkNotNull(config) { "No current config on $className" }
        }

    override val captureMode: Kind
        get() = Kind.square

    override fun restartCamera(cameraSelector: CameraSelector) {
        bindCamera(cameraSelector, 0, -1)
    }

}
