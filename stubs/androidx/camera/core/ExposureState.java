/*
 * STAND-IN for CameraX (androidx.camera:camera-core), interface androidx.camera.core.ExposureState:
 * exposure compensation of the synthetic camera device (index range -12..12, 1/6 EV per step).
 */
package androidx.camera.core;

import android.util.Range;

public interface ExposureState {
    int getExposureCompensationIndex();

    Range<Integer> getExposureCompensationRange();
}
