/*
 * STAND-IN (not a real library): part of the synthetic camera device shared by the CameraX stand-in
 * (androidx.camera.*) and the GPU camera recorder stand-in (com.daasuu.gpuv.camerarecorder).
 * A small settable ListenableFuture: the camera stand-ins answer their asynchronous calls with it.
 */
package standin.device;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DeviceFuture<V> implements ListenableFuture<V> {

    private boolean done;
    private boolean cancelled;
    private V value;
    private Throwable failure;
    private final List<Runnable> listeners = new ArrayList<>();

    /** A future that has already completed with {@code value}. */
    public static <V> DeviceFuture<V> completed(V value) {
        DeviceFuture<V> future = new DeviceFuture<>();
        future.set(value);
        return future;
    }

    /** A future that has already failed with {@code failure}. */
    public static <V> DeviceFuture<V> failed(Throwable failure) {
        DeviceFuture<V> future = new DeviceFuture<>();
        future.setException(failure);
        return future;
    }

    public boolean set(V result) {
        return complete(result, null, false);
    }

    public boolean setException(Throwable throwable) {
        return complete(null, throwable, false);
    }

    private boolean complete(V result, Throwable throwable, boolean cancel) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) return false;
            done = true;
            cancelled = cancel;
            value = result;
            failure = throwable;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
            notifyAll();
        }
        for (Runnable listener : toRun) listener.run();
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        Runnable dispatch = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(dispatch);
                return;
            }
        }
        dispatch.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(null, new CancellationException("Future was cancelled."), true);
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (!done) wait();
        return report();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) throw new TimeoutException();
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return report();
    }

    private V report() throws ExecutionException {
        if (cancelled) throw (CancellationException) failure;
        if (failure != null) throw new ExecutionException(failure);
        return value;
    }
}
