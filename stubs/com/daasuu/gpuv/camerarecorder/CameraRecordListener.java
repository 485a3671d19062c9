/*
 * STAND-IN for the GPU camera recorder library (GPUCameraRecorder fork, package
 * com.daasuu.gpuv.camerarecorder), interface CameraRecordListener: what the recorder reports. All
 * callbacks come on the main thread.
 */
package com.daasuu.gpuv.camerarecorder;

public interface CameraRecordListener {
    /** Something failed (opening the output file, writing a frame). */
    void onError(Exception exception);

    /** The camera is open and previewing: isCameraReady() is true from now on. */
    void onCameraStarted();

    /** Whether the opened camera has a flash unit (the back lens has one). */
    void onGetFlashSupport(boolean flashSupport);

    /** The camera has been released and its thread has ended. */
    void onCameraThreadFinish();

    /** The recorded file is finished and may be read. */
    void onVideoFileReady();

    /** Recording has stopped (the file is being finished). */
    void onRecordComplete();

    /** The range of setZoom(int) values of the opened camera. */
    void onZoomRange(int min, int max);

    /** Recording has started. */
    void onRecordStart();
}
