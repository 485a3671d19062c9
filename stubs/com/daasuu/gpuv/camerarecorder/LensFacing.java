/*
 * STAND-IN for the GPU camera recorder library (GPUCameraRecorder fork, package
 * com.daasuu.gpuv.camerarecorder), enum LensFacing: which synthetic camera the recorder opens.
 */
package com.daasuu.gpuv.camerarecorder;

public enum LensFacing {
    FRONT,
    BACK
}
