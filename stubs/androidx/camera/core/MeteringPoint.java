/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.MeteringPoint: a
 * point for focus and metering, in normalised (0..1) coordinates of the preview surface.
 */
package androidx.camera.core;

import android.util.Rational;

public class MeteringPoint {
    private final float normalizedX;
    private final float normalizedY;
    private final float size;
    private final Rational surfaceAspectRatio;

    /** Restricted API in the real library: points come from a MeteringPointFactory. */
    public MeteringPoint(float x, float y, float size, Rational surfaceAspectRatio) {
        this.normalizedX = x;
        this.normalizedY = y;
        this.size = size;
        this.surfaceAspectRatio = surfaceAspectRatio;
    }

    public float getSize() {
        return size;
    }

    /** Restricted API in the real library. */
    public float getX() {
        return normalizedX;
    }

    /** Restricted API in the real library. */
    public float getY() {
        return normalizedY;
    }

    /** Restricted API in the real library. */
    public Rational getSurfaceAspectRatio() {
        return surfaceAspectRatio;
    }
}
