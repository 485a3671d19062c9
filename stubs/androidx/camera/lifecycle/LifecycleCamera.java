/*
 * STAND-IN for CameraX (androidx.camera:camera-lifecycle), class
 * androidx.camera.lifecycle.LifecycleCamera: the use cases one LifecycleOwner has bound to one
 * synthetic camera device. It is what bindToLifecycle returns as the Camera.
 */
package androidx.camera.lifecycle;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.SyntheticCamera;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike CameraX's LifecycleCamera, which observes its owner's lifecycle, this stub observes
 * nothing; its use cases change activity only through setActive.
 */
final class LifecycleCamera implements Camera {
    final LifecycleOwner owner;
    final SyntheticCamera device;
    final Set<UseCase> useCases = new LinkedHashSet<>();
    private boolean active;

    LifecycleCamera(LifecycleOwner owner, SyntheticCamera device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public CameraControl getCameraControl() {
        return device.getCameraControl();
    }

    @Override
    public CameraInfo getCameraInfo() {
        return device.getCameraInfo();
    }

    boolean isStarted() {
        return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    void setActive(boolean active) {
        this.active = active;
        for (UseCase useCase : new ArrayList<>(useCases)) useCase.setActive(active);
    }

    boolean isActive() {
        return active;
    }
}
