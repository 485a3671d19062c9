/*
 * STAND-IN for CameraX (androidx.camera:camera-core), class androidx.camera.core.SurfaceRequest: a
 * bound and active Preview asks its SurfaceProvider (a PreviewView) to show the stream of the
 * synthetic camera device at this resolution; the request is cancelled when the stream stops.
 */
package androidx.camera.core;

import android.util.Size;

import androidx.camera.core.impl.SyntheticCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class SurfaceRequest {
    private final Size resolution;
    private final SyntheticCamera camera;
    private final List<Runnable> cancellationListeners = new ArrayList<>();
    private boolean cancelled;

    /** Restricted API in the real library. */
    public SurfaceRequest(Size resolution, SyntheticCamera camera) {
        this.resolution = resolution;
        this.camera = camera;
    }

    /** Stream size in sensor orientation (landscape). */
    public Size getResolution() {
        return resolution;
    }

    /** Restricted API in the real library: the device that streams. */
    public SyntheticCamera getCamera() {
        return camera;
    }

    public void addRequestCancellationListener(Executor executor, Runnable listener) {
        Runnable dispatch = () -> executor.execute(listener);
        synchronized (this) {
            if (!cancelled) {
                cancellationListeners.add(dispatch);
                return;
            }
        }
        dispatch.run();
    }

    /** Restricted API in the real library. */
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        List<Runnable> listeners;
        synchronized (this) {
            if (cancelled) return;
            cancelled = true;
            listeners = new ArrayList<>(cancellationListeners);
            cancellationListeners.clear();
        }
        for (Runnable listener : listeners) listener.run();
    }
}
