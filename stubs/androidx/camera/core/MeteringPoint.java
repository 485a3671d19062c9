/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.MeteringPoint: a
 * point for focus and metering, in normalised (0..1) coordinates of the preview surface.
 */
package androidx.camera.core;

public class MeteringPoint {
    private final float normalizedX;
    private final float normalizedY;

    /** Restricted API in the real library: points come from a MeteringPointFactory. */
    public MeteringPoint(float x, float y) {
        this.normalizedX = x;
        this.normalizedY = y;
    }

    /** Restricted API in the real library. */
    public float getX() {
        return normalizedX;
    }

    /** Restricted API in the real library. */
    public float getY() {
        return normalizedY;
    }
}
