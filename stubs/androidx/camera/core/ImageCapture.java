/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.ImageCapture: the
 * still-capture use case. takePicture takes a frame of the bound synthetic camera at the target
 * resolution (upright for the target rotation, cropped to the crop aspect ratio, mirrored when the
 * metadata says so, lit by the flash when the flash mode fires it), writes it as a real JPEG to the
 * file of the OutputFileOptions on the camera's own thread, and reports on the given executor.
 */
package androidx.camera.core;

import android.net.Uri;
import android.util.Rational;
import android.util.Size;

import androidx.camera.core.impl.SyntheticCamera;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import standin.device.JpegEncoder;
import standin.device.SyntheticSensor;

public final class ImageCapture extends UseCase {

    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;

    private static final int JPEG_QUALITY = 95;

    private volatile int flashMode;
    private volatile int targetRotation;
    private final Size targetResolution;
    private volatile Rational cropAspectRatio;

    ImageCapture(Builder builder) {
        flashMode = builder.flashMode;
        targetRotation = builder.targetRotation;
        targetResolution = builder.targetResolution;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        checkFlashMode(flashMode);
        this.flashMode = flashMode;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** The crop of the saved image, as width:height after the target rotation. */
    public void setCropAspectRatio(Rational aspectRatio) {
        cropAspectRatio = aspectRatio;
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor,
                            OnImageSavedCallback imageSavedCallback) {
        SyntheticCamera camera = getCamera();
        if (camera == null) {
            executor.execute(() -> imageSavedCallback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA,
                    "Not bound to a valid Camera [" + this + "]", null)));
            return;
        }
        int mode = flashMode;
        boolean flash = mode == FLASH_MODE_ON || (mode == FLASH_MODE_AUTO && camera.isLowLight());
        SyntheticSensor.Exposure exposure = camera.exposure(flash);
        int rotationDegrees = rotationDegrees(targetRotation);
        Rational crop = cropAspectRatio;
        File file = outputFileOptions.getFile();
        boolean mirror = outputFileOptions.getMetadata().isReversedHorizontal();

        SyntheticCamera.runCapture(() -> {
            try {
                // the buffer is taken in sensor orientation (landscape), then turned upright
                Size buffer = bufferSize();
                boolean portrait = rotationDegrees == 0 || rotationDegrees == 180;
                int uprightW = portrait ? buffer.getHeight() : buffer.getWidth();
                int uprightH = portrait ? buffer.getWidth() : buffer.getHeight();
                int cropW = uprightW;
                int cropH = uprightH;
                if (crop != null && crop.getNumerator() > 0 && crop.getDenominator() > 0) {
                    double ratio = crop.doubleValue();
                    if ((double) uprightW / uprightH > ratio) {
                        cropW = (int) Math.round(uprightH * ratio);
                    } else {
                        cropH = (int) Math.round(uprightW / ratio);
                    }
                }
                int[] pixels = SyntheticSensor.render(cropW, cropH, Math.max(uprightW, uprightH), 0, mirror,
                        exposure);
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                    JpegEncoder.encode(pixels, cropW, cropH, JPEG_QUALITY, out);
                }
            } catch (IOException e) {
                executor.execute(() -> imageSavedCallback.onError(new ImageCaptureException(ERROR_FILE_IO,
                        "Failed to write or close the file", e)));
                return;
            } catch (RuntimeException | OutOfMemoryError e) {
                executor.execute(() -> imageSavedCallback.onError(new ImageCaptureException(ERROR_CAPTURE_FAILED,
                        "Capture failed", e)));
                return;
            }
            executor.execute(() -> imageSavedCallback.onImageSaved(new OutputFileResults(Uri.fromFile(file))));
        });
    }

    /** The asked resolution in sensor orientation, within the sensor's size. */
    private Size bufferSize() {
        if (targetResolution == null) {
            return new Size(SyntheticSensor.SENSOR_WIDTH, SyntheticSensor.SENSOR_HEIGHT);
        }
        int longSide = Math.max(targetResolution.getWidth(), targetResolution.getHeight());
        int shortSide = Math.min(targetResolution.getWidth(), targetResolution.getHeight());
        double scale = Math.min(1.0, Math.min(SyntheticSensor.SENSOR_WIDTH / (double) longSide,
                SyntheticSensor.SENSOR_HEIGHT / (double) shortSide));
        return new Size(Math.max(1, (int) (longSide * scale)), Math.max(1, (int) (shortSide * scale)));
    }

    private static void checkFlashMode(int flashMode) {
        if (flashMode != FLASH_MODE_AUTO && flashMode != FLASH_MODE_ON && flashMode != FLASH_MODE_OFF) {
            throw new IllegalArgumentException("Invalid flash mode: " + flashMode);
        }
    }

    /** Listener for the result of takePicture to a file. */
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /** Metadata written with the image. */
    public static final class Metadata {
        /**
         * Only the horizontal flip is kept here; the real Metadata also carries a vertical flip
         * and a location.
         */
        private boolean reversedHorizontal;

        public boolean isReversedHorizontal() {
            return reversedHorizontal;
        }

        public void setReversedHorizontal(boolean reversedHorizontal) {
            this.reversedHorizontal = reversedHorizontal;
        }
    }

    /** Where and how takePicture saves the image. */
    public static final class OutputFileOptions {
        private final File file;
        private final Metadata metadata;

        OutputFileOptions(File file, Metadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        /** Restricted API in the real library. */
        public File getFile() {
            return file;
        }

        /** Restricted API in the real library. */
        public Metadata getMetadata() {
            return metadata;
        }

        public static final class Builder {
            private final File file;
            private Metadata metadata;

            /**
             * Only a File destination exists here; the real builder also takes a ContentResolver
             * with a Uri and ContentValues, or an OutputStream.
             */
            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata == null ? new Metadata() : metadata);
            }
        }
    }

    /** The result of a saved image. */
    public static class OutputFileResults {
        private final Uri savedUri;

        /** Restricted API in the real library. */
        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        /** The Uri of the saved image (a file Uri for a file output). */
        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        int flashMode = FLASH_MODE_OFF;
        int targetRotation = 0;
        Size targetResolution;

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            checkFlashMode(flashMode);
            return new ImageCapture(this);
        }
    }
}
