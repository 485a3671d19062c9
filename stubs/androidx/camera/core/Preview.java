/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.Preview: the
 * preview use case. Once it is bound, its camera open (lifecycle started) and a SurfaceProvider is
 * set, it sends the provider a SurfaceRequest for the synthetic camera's stream (on the main
 * thread); unbinding or closing the camera cancels that request.
 */
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.camera.core.impl.SyntheticCamera;

public final class Preview extends UseCase {

    /** Receives the requests for a surface to show the stream on. */
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    private final int targetAspectRatio;
    private SurfaceProvider surfaceProvider;
    private SurfaceRequest request;

    Preview(Builder builder) {
        targetAspectRatio = builder.targetAspectRatio;
    }

    /** Sets (or with null, clears) the provider that shows the stream. */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        sendSurfaceRequest();
    }

    /** The stream size in sensor orientation for the target aspect ratio. */
    Size streamResolution() {
        return targetAspectRatio == AspectRatio.RATIO_16_9 ? new Size(1920, 1080) : new Size(1440, 1080);
    }

    @Override
    void onActiveChanged(boolean active) {
        sendSurfaceRequest();
    }

    @Override
    void onUnbind() {
        sendSurfaceRequest();
    }

    private void sendSurfaceRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        SyntheticCamera camera = getCamera();
        SurfaceProvider provider = surfaceProvider;
        if (provider == null || camera == null || !isActive()) return;
        SurfaceRequest newRequest = new SurfaceRequest(streamResolution(), camera);
        request = newRequest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!newRequest.isCancelled()) provider.onSurfaceRequested(newRequest);
        });
    }

    public static final class Builder {
        int targetAspectRatio = AspectRatio.RATIO_4_3;

        public Builder setTargetAspectRatio(int aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        /** The stream stays in sensor orientation; PreviewView turns it for the display. */
        public Builder setTargetRotation(int rotation) {
            // The rotation argument is dropped here. CameraX's Preview.Builder keeps it as the use
            // case's target rotation, and the transformation info that goes with a SurfaceRequest
            // depends on it.
            return this;
        }

        public Preview build() {
            return new Preview(this);
        }
    }
}
