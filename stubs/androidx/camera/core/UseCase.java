/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.UseCase: the base
 * of Preview, ImageCapture and VideoCapture. ProcessCameraProvider binds a use case to a synthetic
 * camera device and makes it active while its lifecycle is started.
 */
package androidx.camera.core;

import android.view.Surface;

import androidx.camera.core.impl.SyntheticCamera;

public abstract class UseCase {
    private volatile SyntheticCamera camera;
    private volatile boolean active;

    UseCase() {
    }

    /** The device this use case is bound to, or null (restricted API in the real library). */
    public SyntheticCamera getCamera() {
        return camera;
    }

    /** Restricted API in the real library: called by ProcessCameraProvider. */
    public final void bindToCamera(SyntheticCamera camera) {
        this.camera = camera;
    }

    /** Restricted API in the real library: called by ProcessCameraProvider. */
    public final void unbindFromCamera() {
        setActive(false);
        camera = null;
        onUnbind();
    }

    /** Restricted API in the real library: the camera is open and this use case gets its frames. */
    public final void setActive(boolean active) {
        if (this.active == active) return;
        this.active = active;
        onActiveChanged(active);
    }

    /** Restricted API in the real library. */
    public final boolean isActive() {
        return active;
    }

    void onActiveChanged(boolean active) {
    }

    void onUnbind() {
    }

    /**
     * An unknown value gives 0 here. CameraX's own conversion from surface rotation to degrees
     * throws IllegalArgumentException instead.
     */
    static int rotationDegrees(int surfaceRotation) {
        switch (surfaceRotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
}
