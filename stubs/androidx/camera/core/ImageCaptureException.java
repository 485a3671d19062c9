/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.ImageCaptureException:
 * the error ImageCapture.takePicture reports (error codes are ImageCapture.ERROR_*).
 */
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
