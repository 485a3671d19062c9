/*
 * STAND-IN for CameraX (androidx.camera:camera-lifecycle), class
 * androidx.camera.lifecycle.ProcessCameraProvider: binds use cases to a LifecycleOwner and one of
 * the two synthetic camera devices (androidx.camera.core.impl.SyntheticCamera). A device is open
 * while the most recently started owner that has use cases on it stays started; its use cases are
 * then active (a Preview streams). Stopping the owner closes the device, destroying it unbinds the
 * owner's use cases.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.SyntheticCamera;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    /** Bound cameras, the most recently started last. */
    private final List<LifecycleCamera> cameras = new ArrayList<>();
    private final Map<LifecycleOwner, LifecycleEventObserver> observers = new HashMap<>();

    private ProcessCameraProvider() {
    }

    /** The process-wide provider; the synthetic devices need no start-up, so the future is done. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        checkMainThread();
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed lifecycle.");
        }
        SyntheticCamera device = SyntheticCamera.forLensFacing(cameraSelector.getLensFacing());
        for (UseCase useCase : useCases) {
            if (useCase == null) throw new NullPointerException("Use case to bind is null");
            LifecycleCamera holder = holderOf(useCase);
            if (holder != null && (holder.owner != lifecycleOwner || holder.device != device)) {
                throw new IllegalArgumentException("Use case " + useCase + " already bound to a different lifecycle.");
            }
        }
        LifecycleCamera camera = null;
        for (LifecycleCamera candidate : cameras) {
            if (candidate.owner == lifecycleOwner && candidate.device == device) camera = candidate;
        }
        if (camera == null) {
            camera = new LifecycleCamera(lifecycleOwner, device);
            cameras.add(camera);
        }
        for (UseCase useCase : useCases) {
            if (camera.useCases.add(useCase)) useCase.bindToCamera(device);
        }
        if (camera.isStarted()) {
            cameras.remove(camera);
            cameras.add(camera);
        }
        observe(lifecycleOwner);
        update();
        return camera;
    }

    public boolean isBound(UseCase useCase) {
        return holderOf(useCase) != null;
    }

    public void unbind(UseCase... useCases) {
        checkMainThread();
        for (UseCase useCase : useCases) {
            LifecycleCamera holder = holderOf(useCase);
            if (holder != null) {
                holder.useCases.remove(useCase);
                useCase.unbindFromCamera();
            }
        }
        update();
    }

    public void unbindAll() {
        checkMainThread();
        for (LifecycleCamera camera : cameras) {
            for (UseCase useCase : new ArrayList<>(camera.useCases)) {
                camera.useCases.remove(useCase);
                useCase.unbindFromCamera();
            }
        }
        update();
    }

    /**
     * Unbinds every use case and forgets every lifecycle (visible for testing in the real
     * library); the devices close and return to their defaults.
     */
    public ListenableFuture<Void> shutdown() {
        checkMainThread();
        unbindAll();
        for (Map.Entry<LifecycleOwner, LifecycleEventObserver> entry : observers.entrySet()) {
            entry.getKey().getLifecycle().removeObserver(entry.getValue());
        }
        observers.clear();
        cameras.clear();
        return Futures.immediateFuture(null);
    }

    private LifecycleCamera holderOf(UseCase useCase) {
        if (useCase == null) return null;
        for (LifecycleCamera camera : cameras) {
            if (camera.useCases.contains(useCase)) return camera;
        }
        return null;
    }

    private void observe(LifecycleOwner owner) {
        if (observers.containsKey(owner)) return;
        LifecycleEventObserver observer = (source, event) -> {
            switch (event) {
                case ON_START:
                    List<LifecycleCamera> started = new ArrayList<>();
                    for (LifecycleCamera camera : cameras) {
                        if (camera.owner == owner) started.add(camera);
                    }
                    cameras.removeAll(started);
                    cameras.addAll(started);
                    update();
                    break;
                case ON_STOP:
                    update();
                    break;
                case ON_DESTROY:
                    for (LifecycleCamera camera : new ArrayList<>(cameras)) {
                        if (camera.owner != owner) continue;
                        for (UseCase useCase : new ArrayList<>(camera.useCases)) {
                            camera.useCases.remove(useCase);
                            useCase.unbindFromCamera();
                        }
                        cameras.remove(camera);
                    }
                    LifecycleEventObserver self = observers.remove(owner);
                    if (self != null) owner.getLifecycle().removeObserver(self);
                    update();
                    break;
                default:
                    break;
            }
        };
        observers.put(owner, observer);
        owner.getLifecycle().addObserver(observer);
    }

    /** Opens each device for its most recently started owner with use cases, closes it otherwise. */
    private void update() {
        // The device is chosen for each lens on its own, so one started owner's use cases on the
        // back lens and another's on the front lens can be active together. CameraX instead keeps
        // only the most recently started owner's cameras active and suspends the cameras of every
        // other owner.
        for (int facing : new int[]{CameraSelector.LENS_FACING_BACK, CameraSelector.LENS_FACING_FRONT}) {
            SyntheticCamera device = SyntheticCamera.forLensFacing(facing);
            LifecycleCamera chosen = null;
            for (LifecycleCamera camera : cameras) {
                if (camera.device == device && !camera.useCases.isEmpty() && camera.isStarted()) chosen = camera;
            }
            // deactivate first so a stream moving to another owner stops before the new one starts
            for (LifecycleCamera camera : cameras) {
                if (camera.device == device && camera != chosen && camera.isActive()) camera.setActive(false);
            }
            if (chosen == null) {
                device.setOpen(false);
            } else {
                device.setOpen(true);
                chosen.setActive(true);
            }
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
