/*
 * STAND-IN (not a real library): the synthetic image sensor behind the camera stand-ins (CameraX
 * androidx.camera.* and the GPU camera recorder com.daasuu.gpuv.camerarecorder). There is no
 * camera device here, so every frame is one plain image, a gradient (red grows to the right, green
 * downwards), seen through the lens state that the camera control holds (zoom, exposure
 * compensation, torch, flash).
 */
package standin.device;

public final class SyntheticSensor {

    /** Full sensor size (4:3, landscape, in sensor orientation). */
    public static final int SENSOR_WIDTH = 4032;
    public static final int SENSOR_HEIGHT = 3024;

    private SyntheticSensor() {
    }

    /** The lens state for one frame. */
    public static final class Exposure {
        final float zoomRatio;
        final float gain;

        /** {@code exposureEv}: exposure bias in EV. */
        public Exposure(float zoomRatio, float exposureEv, boolean torch, boolean flash) {
            this.zoomRatio = Math.max(1f, zoomRatio);
            gain = (float) Math.pow(2.0, exposureEv) * (torch ? 1.2f : 1f) * (flash ? 1.4f : 1f);
        }
    }

    /**
     * Renders the centre {@code width x height} of a frame whose longer side spans {@code span}
     * pixels, into an ARGB array: stored turned anticlockwise by {@code rotationDegrees} (0, 90,
     * 180 or 270), so that shown turned clockwise by it the frame is upright.
     */
    public static int[] render(int width, int height, float span, int rotationDegrees, boolean mirror,
                               Exposure exposure) {
        int[] out = new int[width * height];
        float unit = span * exposure.zoomRatio;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // the longer side spans -0.5..0.5 at zoom 1, y down
                float sx = (x + 0.5f - width / 2f) / unit;
                float sy = (y + 0.5f - height / 2f) / unit;
                for (int turn = rotationDegrees / 90; turn > 0; turn--) {
                    float t = sx;
                    sx = -sy;
                    sy = t;
                }
                if (mirror) sx = -sx;
                int r = clamp((128 + 200 * sx) * exposure.gain);
                int g = clamp((128 + 200 * sy) * exposure.gain);
                int b = clamp(96 * exposure.gain);
                out[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return out;
    }

    private static int clamp(float v) {
        int i = (int) (v + 0.5f);
        return i < 0 ? 0 : i > 255 ? 255 : i;
    }
}
