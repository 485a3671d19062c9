/*
 * STAND-IN (not a real library): the video recorder of the synthetic camera device shared by the
 * camera stand-ins (CameraX VideoCapture and com.daasuu.gpuv.camerarecorder). Between start() and
 * stop() a thread of its own takes frames from the synthetic sensor as fast as the encoder allows
 * (at most maxFps), encodes each as JPEG and appends it to the MP4 file; stop() finishes the file.
 */
package standin.device;

import java.io.File;
import java.io.IOException;

public final class FrameRecorder {

    /** Gives the sensor's frame. */
    public interface FrameSource {
        /** An ARGB frame of {@code width x height} stored turned by {@code rotationDegrees}. */
        int[] frame(int width, int height, int rotationDegrees);
    }

    /** Told on the recorder's thread when the file is finished. */
    public interface Completion {
        /** {@code error} is null when the file was written and closed. */
        void onFinished(File file, int frameCount, IOException error);
    }

    private static final int JPEG_QUALITY = 85;

    private final File file;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final long frameIntervalNanos;
    private final FrameSource source;
    private final Object lock = new Object();
    private Mp4Writer writer;
    private Thread thread;
    private boolean stopRequested;
    private Completion completion;

    public FrameRecorder(File file, int width, int height, int rotationDegrees, int maxFps, FrameSource source) {
        this.file = file;
        // JPEG samples with 4:2:0 chroma want even sizes
        this.width = Math.max(2, width & ~1);
        this.height = Math.max(2, height & ~1);
        this.rotationDegrees = rotationDegrees;
        this.frameIntervalNanos = 1_000_000_000L / Math.max(1, maxFps);
        this.source = source;
    }

    /**
     * Opens the file (an IOException here means nothing is recording) and starts taking frames;
     * {@code done} is told on the recorder's thread once stop() has finished the file.
     */
    public void start(Completion done) throws IOException {
        synchronized (lock) {
            if (thread != null) throw new IllegalStateException("Recorder already started");
            completion = done;
            writer = new Mp4Writer(file, width, height, rotationDegrees);
            thread = new Thread(this::run, "standin-video-recorder");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Asks the recorder to stop; the completion is told once the file is finished. */
    public void stop() {
        synchronized (lock) {
            if (stopRequested) return;
            stopRequested = true;
            lock.notifyAll();
        }
    }

    private void run() {
        long startNanos = System.nanoTime();
        IOException error = null;
        long nextFrame = startNanos;
        try {
            do {
                long now = System.nanoTime();
                long elapsedUs = (now - startNanos) / 1000L;
                int[] pixels = source.frame(width, height, rotationDegrees);
                writer.writeFrame(JpegEncoder.encode(pixels, width, height, JPEG_QUALITY), elapsedUs);
                nextFrame = Math.max(nextFrame + frameIntervalNanos, System.nanoTime());
                synchronized (lock) {
                    long wait = nextFrame - System.nanoTime();
                    while (!stopRequested && wait > 0) {
                        lock.wait(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        wait = nextFrame - System.nanoTime();
                    }
                }
            } while (!isStopRequested());
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            error = new IOException(e);
        }
        int frames = writer.getFrameCount();
        try {
            writer.finish((System.nanoTime() - startNanos) / 1000L);
        } catch (IOException e) {
            if (error == null) error = e;
        }
        Completion done;
        synchronized (lock) {
            // stop() may not have been called if the thread failed; wait for it so the result reaches someone
            while (!stopRequested) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            done = completion;
        }
        if (done != null) done.onFinished(file, frames, error);
    }

    private boolean isStopRequested() {
        synchronized (lock) {
            return stopRequested;
        }
    }
}
