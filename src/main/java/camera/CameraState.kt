/*
 * Holds the enums that camera code shares for orientation and recording state.
 */
package camera

object CameraState {
    enum class Orientation { PORTRAIT, LANDSCAPE, PORTRAIT_REVERSE, LANDSCAPE_REVERSE }

    enum class RecordingState { IDLE, RECORDING }
}
