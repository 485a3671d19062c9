/*
 * STAND-IN for CameraX (androidx.camera:camera-core), interface androidx.camera.core.CameraInfo:
 * read-only information of the synthetic camera device.
 */
package androidx.camera.core;

public interface CameraInfo {
    ExposureState getExposureState();
}
