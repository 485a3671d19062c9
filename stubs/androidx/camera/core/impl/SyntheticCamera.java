/*
 * STAND-IN for the camera device and its driver behind CameraX (androidx.camera:camera-core); the
 * real library's internals live in this package too. Two synthetic devices exist, the back lens
 * (sensor turned 90 degrees, flash unit, zoom 1x..8x) and the front lens (sensor turned 270
 * degrees, no flash unit, zoom 1x..4x). Each keeps the state its CameraControl sets (zoom, torch,
 * exposure compensation); the state returns to its defaults when the device closes,
 * i.e. when no use case of a started lifecycle is bound to it any more. Frames come from
 * standin.device.SyntheticSensor.
 */
package androidx.camera.core.impl;

import android.util.Range;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.device.SyntheticSensor;

public final class SyntheticCamera {

    private static final SyntheticCamera BACK = new SyntheticCamera(CameraSelector.LENS_FACING_BACK);
    private static final SyntheticCamera FRONT = new SyntheticCamera(CameraSelector.LENS_FACING_FRONT);

    /** Exposure compensation: index range and EV per index step. */
    private static final Range<Integer> EXPOSURE_RANGE = new Range<>(-12, 12);
    private static final float EV_PER_STEP = 1f / 6f;

    /** Where still captures are processed and written (the camera's own thread). */
    private static final ExecutorService CAPTURE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "standin-camera-capture");
        thread.setDaemon(true);
        return thread;
    });

    private final int lensFacing;
    private final CameraControl control = new Control();
    private final CameraInfo info = new Info();
    private final ExposureState exposureState = new Exposure();

    private boolean open;
    private float linearZoom;
    private float zoomRatio = 1f;
    private int exposureIndex;
    private boolean torch;

    private SyntheticCamera(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The device for CameraSelector.LENS_FACING_BACK or LENS_FACING_FRONT. */
    public static SyntheticCamera forLensFacing(int lensFacing) {
        return lensFacing == CameraSelector.LENS_FACING_FRONT ? FRONT : BACK;
    }

    /** Runs still-capture work off the caller's thread. */
    public static void runCapture(Runnable work) {
        CAPTURE_EXECUTOR.execute(work);
    }

    /** Waits until the still captures asked so far have been written (for tests). */
    public static boolean awaitCaptures(long timeout, TimeUnit unit) {
        Future<?> marker = CAPTURE_EXECUTOR.submit(() -> { });
        try {
            marker.get(timeout, unit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public CameraControl getCameraControl() {
        return control;
    }

    public CameraInfo getCameraInfo() {
        return info;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    /** Clockwise angle of the sensor relative to the device's natural (portrait) orientation. */
    public int getSensorRotationDegrees() {
        return lensFacing == CameraSelector.LENS_FACING_FRONT ? 270 : 90;
    }

    public boolean hasFlashUnit() {
        return lensFacing == CameraSelector.LENS_FACING_BACK;
    }

    public float getMinZoomRatio() {
        return 1f;
    }

    public float getMaxZoomRatio() {
        return lensFacing == CameraSelector.LENS_FACING_FRONT ? 4f : 8f;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /** Opens or closes the device; closing returns zoom, torch and exposure to defaults. */
    public synchronized void setOpen(boolean open) {
        if (this.open && !open) {
            linearZoom = 0f;
            zoomRatio = 1f;
            exposureIndex = 0;
            torch = false;
        }
        this.open = open;
    }

    public synchronized float getLinearZoom() {
        return linearZoom;
    }

    public synchronized int getExposureCompensationIndex() {
        return exposureIndex;
    }

    public synchronized boolean isTorchOn() {
        return torch;
    }

    /** What the sensor sees now, with or without the flash firing. */
    public synchronized SyntheticSensor.Exposure exposure(boolean flash) {
        return new SyntheticSensor.Exposure(zoomRatio, exposureIndex * EV_PER_STEP, torch, flash && hasFlashUnit());
    }

    /** Whether the flash fires in auto mode: only when the scene is metered dark (below -1 EV). */
    public synchronized boolean isLowLight() {
        return exposureIndex * EV_PER_STEP < -1f && !torch;
    }

    @Override
    public String toString() {
        return "SyntheticCamera{" + (lensFacing == CameraSelector.LENS_FACING_FRONT ? "front" : "back") + "}";
    }

    /**
     * These setters change zoom, torch and exposure even while the device is closed, and their
     * futures succeed. In CameraX the futures fail with CameraControl.OperationCanceledException
     * when the camera is not active. A value set here while closed stays until the device is
     * opened and later closed again.
     */
    private final class Control implements CameraControl {
        @Override
        public ListenableFuture<Void> enableTorch(boolean on) {
            if (!hasFlashUnit()) {
                return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
            }
            synchronized (SyntheticCamera.this) {
                torch = on;
            }
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float value) {
            if (value > 1.0f || value < 0f) {
                return Futures.immediateFailedFuture(new IllegalArgumentException(
                        "Requested linearZoom " + value + " is not within valid range [0, 1]"));
            }
            float min = getMinZoomRatio();
            float max = getMaxZoomRatio();
            // linear in the width of the cropped field of view, as CameraX defines it
            double minCrop = 1.0 / min;
            double maxCrop = 1.0 / max;
            double crop = minCrop + (maxCrop - minCrop) * value;
            synchronized (SyntheticCamera.this) {
                linearZoom = value;
                zoomRatio = value == 1f ? max : (float) (1.0 / crop);
            }
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<Integer> setExposureCompensationIndex(int value) {
            if (!EXPOSURE_RANGE.contains(value)) {
                return Futures.immediateFailedFuture(new IllegalArgumentException(
                        "Requested ExposureCompensation " + value + " is not within valid range ["
                                + EXPOSURE_RANGE.getLower() + ".." + EXPOSURE_RANGE.getUpper() + "]"));
            }
            synchronized (SyntheticCamera.this) {
                exposureIndex = value;
            }
            return Futures.immediateFuture(value);
        }

        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            for (MeteringPoint point : action.getMeteringPointsAf()) {
                if (point.getX() >= 0f && point.getX() <= 1f && point.getY() >= 0f && point.getY() <= 1f) {
                    // the synthetic lens is sharp at every distance: focusing succeeds at once
                    return Futures.immediateFuture(FocusMeteringResult.create(true));
                }
            }
            return Futures.immediateFailedFuture(new IllegalArgumentException(
                    "None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
        }
    }

    private final class Info implements CameraInfo {
        @Override
        public ExposureState getExposureState() {
            return exposureState;
        }
    }

    private final class Exposure implements ExposureState {
        @Override
        public int getExposureCompensationIndex() {
            return SyntheticCamera.this.getExposureCompensationIndex();
        }

        @Override
        public Range<Integer> getExposureCompensationRange() {
            return EXPOSURE_RANGE;
        }
    }
}
