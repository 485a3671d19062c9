/*
 * STAND-IN for CameraX (androidx.camera:camera-core), interface androidx.camera.core.CameraControl:
 * zoom, exposure compensation, torch and focus of the synthetic camera device. Each call changes
 * the device's state and answers with a future, failed when the value is out of range.
 */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    /** Turns the torch on or off; fails with IllegalStateException on a lens without flash unit. */
    ListenableFuture<Void> enableTorch(boolean torch);

    /** Zoom from 0 (minimum ratio) to 1 (maximum ratio); fails with IllegalArgumentException outside. */
    ListenableFuture<Void> setLinearZoom(float linearZoom);

    /** Exposure compensation index within CameraInfo.getExposureState().getExposureCompensationRange(). */
    ListenableFuture<Integer> setExposureCompensationIndex(int value);

    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
}
