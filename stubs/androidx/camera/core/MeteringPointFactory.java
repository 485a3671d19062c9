/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.MeteringPointFactory:
 * turns view coordinates into MeteringPoints (PreviewView.getMeteringPointFactory gives one).
 */
package androidx.camera.core;

import android.graphics.PointF;

public abstract class MeteringPointFactory {

    /** Converts a point of the factory's coordinate system into normalised (0..1) coordinates. */
    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y);
    }
}
