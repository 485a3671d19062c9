/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.FocusMeteringResult:
 * the answer of CameraControl.startFocusAndMetering.
 */
package androidx.camera.core;

public final class FocusMeteringResult {
    private final boolean focusSuccessful;

    private FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    /** Restricted API in the real library. */
    public static FocusMeteringResult create(boolean focusSuccessful) {
        return new FocusMeteringResult(focusSuccessful);
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
