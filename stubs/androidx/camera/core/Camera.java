/*
 * STAND-IN for CameraX (androidx.camera:camera-core), interface androidx.camera.core.Camera: what
 * ProcessCameraProvider.bindToLifecycle returns; it gives the control and info of the synthetic
 * camera device (see androidx.camera.core.impl.SyntheticCamera).
 */
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
