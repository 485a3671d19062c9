/*
 * STAND-IN (not a real library): the synthetic image sensor behind the camera stand-ins (CameraX
 * androidx.camera.* and the GPU camera recorder com.daasuu.gpuv.camerarecorder). There is no
 * camera device here, so every frame is computed: a fixed scene (an outdoor view for the back lens,
 * a face for the front lens, a ball that moves with time in both), seen through the lens state that
 * the camera control holds (zoom, exposure compensation, torch, flash).
 */
package standin.device;

public final class SyntheticSensor {

    /** Lens facing values, the same as CameraSelector.LENS_FACING_FRONT / LENS_FACING_BACK. */
    public static final int LENS_FRONT = 0;
    public static final int LENS_BACK = 1;

    /** Full sensor size (4:3, landscape, in sensor orientation). */
    public static final int SENSOR_WIDTH = 4032;
    public static final int SENSOR_HEIGHT = 3024;

    private SyntheticSensor() {
    }

    /** What the sensor sees for one frame. */
    public static final class Exposure {
        public final int lensFacing;
        public final float zoomRatio;
        /** Exposure bias in EV. */
        public final float exposureEv;
        public final boolean torch;
        public final boolean flash;
        public final long timeMillis;

        public Exposure(int lensFacing, float zoomRatio, float exposureEv, boolean torch, boolean flash,
                        long timeMillis) {
            this.lensFacing = lensFacing;
            this.zoomRatio = zoomRatio < 1f ? 1f : zoomRatio;
            this.exposureEv = exposureEv;
            this.torch = torch;
            this.flash = flash;
            this.timeMillis = timeMillis;
        }

        float gain() {
            float gain = (float) Math.pow(2.0, exposureEv);
            if (torch) gain *= 1.2f;
            if (flash) gain *= 1.4f;
            return gain;
        }
    }

    /**
     * Renders the upright picture of size {@code uprightWidth x uprightHeight}, cropped to the
     * rectangle at (cropLeft, cropTop) of size {@code width x height}, into an ARGB array.
     */
    public static int[] renderUpright(int uprightWidth, int uprightHeight, int cropLeft, int cropTop,
                                      int width, int height, boolean mirror, Exposure exposure) {
        int[] out = new int[width * height];
        float unit = Math.max(uprightWidth, uprightHeight) * exposure.zoomRatio;
        float gain = exposure.gain();
        float halfW = uprightWidth / 2f;
        float halfH = uprightHeight / 2f;
        for (int y = 0; y < height; y++) {
            float sy = (cropTop + y + 0.5f - halfH) / unit;
            int row = y * width;
            for (int x = 0; x < width; x++) {
                float sx = (cropLeft + x + 0.5f - halfW) / unit;
                out[row + x] = shade(mirror ? -sx : sx, sy, exposure, gain);
            }
        }
        return out;
    }

    /**
     * Renders a frame stored in sensor orientation: shown turned clockwise by
     * {@code rotationDegrees} (0, 90, 180 or 270) it is upright. Used for video frames, whose
     * container carries the rotation.
     */
    public static int[] renderRotated(int width, int height, int rotationDegrees, Exposure exposure) {
        int[] out = new int[width * height];
        boolean swap = rotationDegrees == 90 || rotationDegrees == 270;
        int uw = swap ? height : width;
        int uh = swap ? width : height;
        float unit = Math.max(uw, uh) * exposure.zoomRatio;
        float gain = exposure.gain();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ux;
                int uy;
                switch (rotationDegrees) {
                    case 90: ux = height - 1 - y; uy = x; break;
                    case 180: ux = width - 1 - x; uy = height - 1 - y; break;
                    case 270: ux = y; uy = width - 1 - x; break;
                    default: ux = x; uy = y; break;
                }
                float sx = (ux + 0.5f - uw / 2f) / unit;
                float sy = (uy + 0.5f - uh / 2f) / unit;
                out[y * width + x] = shade(sx, sy, exposure, gain);
            }
        }
        return out;
    }

    /**
     * Renders what a view of {@code viewWidth x viewHeight} shows of an upright stream of
     * {@code streamWidth x streamHeight}: scaled to fill (crop) or to fit (black bars), placed at
     * the start, centre or end ({@code gravity} -1, 0, 1).
     */
    public static int[] renderView(int viewWidth, int viewHeight, int streamWidth, int streamHeight,
                                   boolean fill, int gravity, boolean mirror, Exposure exposure) {
        int[] out = new int[viewWidth * viewHeight];
        float scale = fill
                ? Math.max(viewWidth / (float) streamWidth, viewHeight / (float) streamHeight)
                : Math.min(viewWidth / (float) streamWidth, viewHeight / (float) streamHeight);
        float spareX = viewWidth - streamWidth * scale;
        float spareY = viewHeight - streamHeight * scale;
        float offX = gravity < 0 ? 0f : gravity > 0 ? spareX : spareX / 2f;
        float offY = gravity < 0 ? 0f : gravity > 0 ? spareY : spareY / 2f;
        float unit = Math.max(streamWidth, streamHeight) * exposure.zoomRatio;
        float gain = exposure.gain();
        for (int y = 0; y < viewHeight; y++) {
            float py = (y + 0.5f - offY) / scale;
            for (int x = 0; x < viewWidth; x++) {
                float px = (x + 0.5f - offX) / scale;
                if (px < 0 || py < 0 || px >= streamWidth || py >= streamHeight) {
                    out[y * viewWidth + x] = 0xFF000000;
                    continue;
                }
                float sx = (px - streamWidth / 2f) / unit;
                float sy = (py - streamHeight / 2f) / unit;
                out[y * viewWidth + x] = shade(mirror ? -sx : sx, sy, exposure, gain);
            }
        }
        return out;
    }

    /** Colour of the scene at (x, y): the longer frame side spans -0.5..0.5 at zoom 1, y down. */
    static int shade(float x, float y, Exposure exposure, float gain) {
        int rgb = exposure.lensFacing == LENS_FRONT ? faceScene(x, y) : outdoorScene(x, y);
        rgb = ball(x, y, exposure.timeMillis, rgb);
        int r = clamp(((rgb >> 16) & 0xFF) * gain);
        int g = clamp(((rgb >> 8) & 0xFF) * gain);
        int b = clamp((rgb & 0xFF) * gain);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int outdoorScene(float x, float y) {
        // sun
        float dx = x - 0.27f;
        float dy = y + 0.3f;
        float d2 = dx * dx + dy * dy;
        if (d2 < 0.07f * 0.07f) return rgb(255, 226, 92);
        // colour bars chart
        if (x >= -0.22f && x < 0.06f && y >= -0.02f && y < 0.22f) {
            int bar = (int) ((x + 0.22f) / 0.28f * 8f);
            switch (bar) {
                case 0: return rgb(235, 235, 235);
                case 1: return rgb(235, 235, 16);
                case 2: return rgb(16, 235, 235);
                case 3: return rgb(16, 235, 16);
                case 4: return rgb(235, 16, 235);
                case 5: return rgb(235, 16, 16);
                case 6: return rgb(16, 16, 235);
                default: return rgb(16, 16, 16);
            }
        }
        if (y < 0.08f) {
            float f = clamp01((y + 0.6f) / 0.68f);
            if (d2 < 0.11f * 0.11f) f = Math.min(1f, f + 0.25f);
            return rgb((int) (40 + 130 * f), (int) (90 + 110 * f), (int) (170 + 70 * f));
        }
        int checker = (((int) Math.floor(x * 20f) + (int) Math.floor(y * 20f)) & 1);
        float depth = clamp01((y - 0.08f) / 0.5f);
        return rgb((int) (50 + 20 * checker - 20 * depth), (int) (120 + 25 * checker - 30 * depth), 40);
    }

    private static int faceScene(float x, float y) {
        // eyes
        float ex = Math.abs(x) - 0.075f;
        float ey = y + 0.03f;
        if (ex * ex + ey * ey < 0.025f * 0.025f) return rgb(40, 40, 60);
        // mouth
        if (Math.abs(x) < 0.07f && y >= 0.11f && y < 0.13f) return rgb(180, 60, 70);
        // face
        float fx = x / 0.2f;
        float fy = (y - 0.02f) / 0.26f;
        if (fx * fx + fy * fy < 1f) return rgb(235, 190, 160);
        // hair
        float hx = x / 0.23f;
        float hy = (y + 0.1f) / 0.2f;
        if (hx * hx + hy * hy < 1f) return rgb(70, 45, 30);
        // shoulders
        if (y > 0.3f && Math.abs(x) < 0.35f) return rgb(60, 90, 150);
        // wall with stripes
        int stripe = ((int) Math.floor((x + 1f) / 0.08f)) & 1;
        float fade = Math.abs(y);
        return rgb((int) (200 - 40 * fade - 12 * stripe), (int) (170 - 30 * fade - 12 * stripe), 140);
    }

    /** A red ball that crosses the frame and back every 4 seconds. */
    private static int ball(float x, float y, long timeMillis, int under) {
        float phase = (timeMillis % 4000L) / 4000f;
        float t = phase < 0.5f ? phase * 2f : (1f - phase) * 2f;
        float cx = -0.42f + 0.84f * t;
        float dx = x - cx;
        float dy = y - 0.3f;
        float d2 = dx * dx + dy * dy;
        if (d2 >= 0.045f * 0.045f) return under;
        float hx = dx + 0.015f;
        float hy = dy + 0.015f;
        return hx * hx + hy * hy < 0.012f * 0.012f ? rgb(255, 190, 190) : rgb(220, 40, 40);
    }

    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    private static int clamp(float v) {
        int i = (int) (v + 0.5f);
        return i < 0 ? 0 : i > 255 ? 255 : i;
    }
}
