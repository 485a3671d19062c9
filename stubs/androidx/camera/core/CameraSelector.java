/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.CameraSelector:
 * chooses the back or the front synthetic camera device.
 */
package androidx.camera.core;

public final class CameraSelector {
    /** A camera on the device facing the same direction as the device's screen. */
    public static final int LENS_FACING_FRONT = 0;
    /** A camera on the device facing the opposite direction as the device's screen. */
    public static final int LENS_FACING_BACK = 1;

    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    /**
     * Only the two default selectors exist here; the real class also builds selectors through
     * CameraSelector.Builder.
     */
    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The lens facing this selector asks for (restricted API in the real library). */
    public Integer getLensFacing() {
        return lensFacing;
    }

    @Override
    public String toString() {
        return "CameraSelector{lensFacing=" + (lensFacing == LENS_FACING_FRONT ? "FRONT" : "BACK") + "}";
    }
}
