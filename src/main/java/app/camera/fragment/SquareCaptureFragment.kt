package app.camera.fragment

import app.camera.CameraHelper.CameraConfig
import app.camera.CaptureMode.Kind
import w.o

class SquareCaptureFragment : NormalCameraFragment() {

    override fun getFragmentId(): Int {
        return 10
    }

    /**
     * Configs are keyed by this class's simple name, so every access after the first returns the
     * same stored instance.
     */
    override val cameraConfig: CameraConfig
        get() {
            val className = SquareCaptureFragment::class.java.simpleName
            // create the default config for this mode on first access
            if (!viewModel.getCameraConfigs().containsKey(className)) {
                val config = CameraConfig()
                config.ratio = 2
                viewModel.getCameraConfigs().put(className, config)
            }
            val config = viewModel.getCameraConfigs()[className]
            // Throws IllegalStateException if the map returns null for the key.
            return checkNotNull(config) { "No current config on $className" }
        }

    override val captureMode: Kind
        get() = Kind.square

    override fun restartCamera(cameraSelector: o) {
        bindCamera(cameraSelector, 0, -1)
    }

}
