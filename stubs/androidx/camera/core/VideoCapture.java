/*
 * STAND-IN for CameraX (androidx.camera:camera-core 1.0), class androidx.camera.core.VideoCapture:
 * the old video use case (restricted API, later replaced by camera-video). startRecording writes
 * the given file while recording: an MP4 whose video track holds JPEG frames of the bound synthetic
 * camera at the target resolution, in sensor orientation with the rotation for the target rotation
 * in the file. stopRecording (or unbinding the use case) finishes the file and reports
 * onVideoSaved with its Uri on the given executor. No audio track is recorded.
 */
package androidx.camera.core;

import android.net.Uri;
import android.util.Size;

import androidx.camera.core.impl.SyntheticCamera;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import standin.device.FrameRecorder;
import standin.device.SyntheticSensor;

public final class VideoCapture extends UseCase {

    private static final Size DEFAULT_RESOLUTION = new Size(1920, 1080);
    private static final int FRAME_RATE = 30;

    private final Size targetResolution;
    private volatile int targetRotation;
    private FrameRecorder recorder;

    VideoCapture(Builder builder) {
        targetResolution = builder.targetResolution;
        targetRotation = builder.targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** Errors carry camera-core 1.0's codes: 2 muxer, 3 recording in progress, 4 file I/O, 5 invalid camera. */
    public void startRecording(OutputFileOptions outputFileOptions, Executor executor,
                               OnVideoSavedCallback callback) {
        SyntheticCamera camera = getCamera();
        if (camera == null) {
            executor.execute(() -> callback.onError(5, "Not bound to a Camera [" + this + "]", null));
            return;
        }
        synchronized (this) {
            if (recorder != null) {
                executor.execute(() -> callback.onError(3, "It is still in video recording!", null));
                return;
            }
        }
        Size size = resolution();
        int degrees = rotationDegrees(targetRotation);
        int hint = camera.getLensFacing() == CameraSelector.LENS_FACING_FRONT
                ? (camera.getSensorRotationDegrees() + degrees) % 360
                : (camera.getSensorRotationDegrees() - degrees + 360) % 360;
        FrameRecorder newRecorder = new FrameRecorder(outputFileOptions.getFile(), size.getWidth(), size.getHeight(),
                hint, FRAME_RATE,
                (width, height, rotation) -> SyntheticSensor.render(width, height, Math.max(width, height), rotation,
                        false, camera.exposure(false)));
        try {
            newRecorder.start((file, frameCount, error) -> {
                if (error != null) {
                    executor.execute(() -> callback.onError(4, "Failed to write the video file", error));
                } else {
                    executor.execute(() -> callback.onVideoSaved(new OutputFileResults(Uri.fromFile(file))));
                }
            });
        } catch (IOException e) {
            executor.execute(() -> callback.onError(2, "MediaMuxer creation failed!", e));
            return;
        }
        synchronized (this) {
            recorder = newRecorder;
        }
    }

    public void stopRecording() {
        FrameRecorder current;
        synchronized (this) {
            current = recorder;
            recorder = null;
        }
        if (current != null) current.stop();
    }

    @Override
    void onUnbind() {
        stopRecording();
    }

    /** The recorded frame size in sensor orientation (landscape). */
    private Size resolution() {
        Size size = targetResolution != null ? targetResolution : DEFAULT_RESOLUTION;
        return new Size(Math.max(size.getWidth(), size.getHeight()), Math.min(size.getWidth(), size.getHeight()));
    }

    /** Listener for the result of a recording. */
    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    /** Where a recording is saved. */
    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        /** Restricted API in the real library. */
        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** The result of a saved recording. */
    public static class OutputFileResults {
        private final Uri savedUri;

        /** Restricted API in the real library. */
        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        Size targetResolution;
        int targetRotation = 0;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture(this);
        }
    }
}
