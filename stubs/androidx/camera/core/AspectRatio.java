/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.AspectRatio: the
 * aspect ratio constants the app passes to Preview.Builder.setTargetAspectRatio.
 */
package androidx.camera.core;

public final class AspectRatio {
    /** 4:3 standard aspect ratio. */
    public static final int RATIO_4_3 = 0;
    /** 16:9 standard aspect ratio. */
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
