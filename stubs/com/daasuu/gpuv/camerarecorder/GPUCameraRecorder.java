/*
 * STAND-IN for the GPU camera recorder library (GPUCameraRecorder fork, package
 * com.daasuu.gpuv.camerarecorder), class GPUCameraRecorder: the renderer and camera device. No GL
 * work is done: the camera is the synthetic sensor of standin.device. Once built it opens the
 * camera on the main thread and reports onZoomRange, onGetFlashSupport and onCameraStarted;
 * start(path) records the sensor's frames at the video size into that file (an MP4 of JPEG
 * frames) and reports onRecordStart; stop() reports onRecordComplete and, once the file is
 * finished, onVideoFileReady; release() stops and reports onCameraThreadFinish. Zoom (setZoom),
 * flash (switchFlashMode), manual focus (changeManualFocusPoint) and auto focus (changeAutoFocus)
 * are kept as the camera's state; zoom and the flash (as a torch) show in the recorded frames.
 */
package com.daasuu.gpuv.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import standin.device.FrameRecorder;
import standin.device.SyntheticSensor;

public class GPUCameraRecorder {

    private static final int ZOOM_MIN = 0;
    private static final int FRAME_RATE = 30;

    private final Activity activity;
    private final GLSurfaceView glSurfaceView;
    private final CameraRecordListener listener;
    private final LensFacing lensFacing;
    private final int videoWidth;
    private final int videoHeight;
    /**
     * cameraWidth and cameraHeight are only stored here; the library uses them to pick the
     * camera's preview size, while this stub renders frames at the video size.
     */
    private final int cameraWidth;
    private final int cameraHeight;
    private final Handler main = new Handler(Looper.getMainLooper());

    private volatile boolean ready;
    private volatile boolean released;
    private volatile int zoom = ZOOM_MIN;
    private volatile boolean flashOn;
    private volatile boolean autoFocus = true;
    private volatile float focusX = 0.5f;
    private volatile float focusY = 0.5f;
    private FrameRecorder recorder;

    GPUCameraRecorder(Activity activity, GLSurfaceView glSurfaceView, CameraRecordListener listener,
                      LensFacing lensFacing, int videoWidth, int videoHeight, int cameraWidth, int cameraHeight) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
        this.listener = listener;
        this.lensFacing = lensFacing;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        // as in the library, the recorder renders into the given view, whose GL thread then runs
        // the events queued on it (queueEvent); no surface comes here, so nothing is drawn
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Opens the camera: its capabilities first, then the camera-started report. */
    void open() {
        main.post(() -> {
            if (released) return;
            if (listener != null) {
                listener.onZoomRange(ZOOM_MIN, maxZoom());
                listener.onGetFlashSupport(isFlashSupport());
            }
            ready = true;
            if (listener != null) listener.onCameraStarted();
        });
    }

    /** Zoom steps of 1/100: 0 is 1x, the back lens reaches 8x (700), the front lens 4x (300). */
    private int maxZoom() {
        return lensFacing == LensFacing.FRONT ? 300 : 700;
    }

    public boolean isCameraReady() {
        return ready && !released;
    }

    /** The camera's state, as its controls left it. */
    public int getZoom() {
        return zoom;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    /** The focus point in normalised view coordinates. */
    public float[] getFocusPoint() {
        return new float[]{focusX, focusY};
    }

    public boolean isFlashSupport() {
        return lensFacing == LensFacing.BACK;
    }

    public void setZoom(int value) {
        zoom = Math.max(ZOOM_MIN, Math.min(maxZoom(), value));
    }

    public void changeManualFocusPoint(float eventX, float eventY, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) return;
        focusX = Math.max(0f, Math.min(1f, eventX / viewWidth));
        focusY = Math.max(0f, Math.min(1f, eventY / viewHeight));
        // Focus only changes the stored state and never shows in the recorded frames, whereas the
        // library sets the camera's focus area.
        autoFocus = false;
    }

    public void switchFlashMode() {
        if (!isFlashSupport()) return;
        flashOn = !flashOn;
    }

    public void changeAutoFocus() {
        autoFocus = true;
        focusX = 0.5f;
        focusY = 0.5f;
    }

    public synchronized boolean isStarted() {
        return recorder != null;
    }

    public void start(String filePath) {
        FrameRecorder newRecorder;
        synchronized (this) {
            if (recorder != null || released) return;
            newRecorder = new FrameRecorder(new File(filePath), videoWidth, videoHeight, 0, FRAME_RATE,
                    (width, height, rotation) -> SyntheticSensor.render(width, height, Math.max(width, height), 0,
                            lensFacing == LensFacing.FRONT, exposure()));
            try {
                newRecorder.start((file, frameCount, error) -> main.post(() -> {
                    if (listener == null) return;
                    if (error != null) listener.onError(error);
                    else listener.onVideoFileReady();
                }));
            } catch (IOException e) {
                main.post(() -> {
                    if (listener != null) listener.onError(e);
                });
                return;
            }
            recorder = newRecorder;
        }
        main.post(() -> {
            if (listener != null) listener.onRecordStart();
        });
    }

    public void stop() {
        FrameRecorder current;
        synchronized (this) {
            current = recorder;
            recorder = null;
        }
        if (current == null) return;
        // posted before the recorder can finish, so onRecordComplete comes before onVideoFileReady
        main.post(() -> {
            if (listener != null) listener.onRecordComplete();
        });
        current.stop();
    }

    public void release() {
        if (released) return;
        stop();
        ready = false;
        released = true;
        main.post(() -> {
            if (listener != null) listener.onCameraThreadFinish();
        });
    }

    private SyntheticSensor.Exposure exposure() {
        return new SyntheticSensor.Exposure(1f + zoom / 100f, 0f, flashOn, false);
    }
}
