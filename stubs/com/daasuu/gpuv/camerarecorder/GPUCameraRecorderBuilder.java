/*
 * STAND-IN for the GPU camera recorder library (GPUCameraRecorder fork, package
 * com.daasuu.gpuv.camerarecorder), class GPUCameraRecorderBuilder: collects the settings and
 * builds a GPUCameraRecorder, which opens the synthetic camera.
 */
package com.daasuu.gpuv.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class GPUCameraRecorderBuilder {
    private final Activity activity;
    private final GLSurfaceView glSurfaceView;
    private CameraRecordListener cameraRecordListener;
    private LensFacing lensFacing = LensFacing.FRONT;
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private int cameraWidth = 1280;
    private int cameraHeight = 720;

    public GPUCameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
    }

    public GPUCameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.cameraRecordListener = listener;
        return this;
    }

    public GPUCameraRecorderBuilder videoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        return this;
    }

    public GPUCameraRecorderBuilder cameraSize(int width, int height) {
        this.cameraWidth = width;
        this.cameraHeight = height;
        return this;
    }

    public GPUCameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public GPUCameraRecorder build() {
        if (glSurfaceView == null) {
            throw new IllegalArgumentException("glSurfaceView is null");
        }
        GPUCameraRecorder recorder = new GPUCameraRecorder(activity, glSurfaceView, cameraRecordListener, lensFacing,
                videoWidth, videoHeight, cameraWidth, cameraHeight);
        recorder.open();
        return recorder;
    }
}
