/*
 * STAND-IN for CameraX (androidx.camera:camera-view), class androidx.camera.view.PreviewView: the
 * view that shows a Preview's stream. Its SurfaceProvider takes the Preview's SurfaceRequest; the
 * stream state is STREAMING while that request stands and IDLE otherwise. The frames it draws and
 * getBitmap() returns are computed from the synthetic camera device (see
 * standin.device.SyntheticSensor) at the view's size, scaled to fill it (FILL_CENTER), mirrored for
 * the front lens; once the stream stops the view keeps its last frame.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.SyntheticCamera;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import standin.device.SyntheticSensor;

public final class PreviewView extends FrameLayout {

    /** Whether the preview is showing the camera's stream. */
    public enum StreamState {
        IDLE,
        STREAMING
    }

    /** How the stream is scaled and placed in the view. */
    public enum ScaleType {
        /**
         * Only FILL_CENTER exists in this stub; the CameraX enum also has FILL_START, FILL_END,
         * FIT_START, FIT_CENTER and FIT_END.
         */
        FILL_CENTER
    }

    private final MutableLiveData<StreamState> previewStreamState = new MutableLiveData<>(StreamState.IDLE);
    private ScaleType scaleType = ScaleType.FILL_CENTER;
    private SurfaceRequest surfaceRequest;

    private final Preview.SurfaceProvider surfaceProvider = this::onSurfaceRequested;

    private final MeteringPointFactory meteringPointFactory = new MeteringPointFactory() {
        @Override
        protected PointF convertPoint(float x, float y) {
            int width = getWidth();
            int height = getHeight();
            // Points are mapped linearly over the view here, ignoring the crop and rotation of the
            // shown stream that CameraX's factory takes into account.
            if (width <= 0 || height <= 0) return new PointF(0.5f, 0.5f);
            float nx = Math.max(0f, Math.min(1f, x / width));
            float ny = Math.max(0f, Math.min(1f, y / height));
            return new PointF(nx, ny);
        }
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    public LiveData<StreamState> getPreviewStreamState() {
        return previewStreamState;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // The value is only stored: renderFrame always fills and centres, whatever is set here.
        this.scaleType = scaleType;
        invalidate();
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return meteringPointFactory;
    }

    /**
     * The frame shown now, at the view's size: the stream's, or its last one once it stopped (the
     * view keeps showing it, as on a device); null before any stream or while not laid out.
     */
    public Bitmap getBitmap() {
        int[] pixels = renderFrame();
        if (pixels == null) return null;
        return Bitmap.createBitmap(pixels, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = getBitmap();
        if (frame != null) {
            canvas.drawBitmap(frame, 0f, 0f, null);
            frame.recycle();
        }
    }

    private void onSurfaceRequested(SurfaceRequest request) {
        if (request.isCancelled()) return;
        surfaceRequest = request;
        Handler main = new Handler(Looper.getMainLooper());
        request.addRequestCancellationListener(main::post, () -> {
            if (surfaceRequest == request) {
                updateState(StreamState.IDLE);
                invalidate();
            }
        });
        // STREAMING is set as soon as the surface is requested, whereas CameraX waits until frames
        // actually reach the view.
        updateState(StreamState.STREAMING);
        // a new stream puts a new surface into the view, which lays it out again
        requestLayout();
        invalidate();
    }

    private void updateState(StreamState state) {
        if (previewStreamState.getValue() == state) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            previewStreamState.setValue(state);
        } else {
            previewStreamState.postValue(state);
        }
    }

    private int[] renderFrame() {
        SurfaceRequest request = surfaceRequest;
        int width = getWidth();
        int height = getHeight();
        if (request == null || width <= 0 || height <= 0) return null;
        SyntheticCamera camera = request.getCamera();
        Size stream = request.getResolution();
        // the stream is in sensor orientation; on a portrait display it shows turned upright
        Display display = getDisplay();
        int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
        boolean portrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        int streamWidth = portrait ? stream.getHeight() : stream.getWidth();
        int streamHeight = portrait ? stream.getWidth() : stream.getHeight();
        float scale = Math.max(width / (float) streamWidth, height / (float) streamHeight);
        boolean mirror = camera.getLensFacing() == CameraSelector.LENS_FACING_FRONT;
        return SyntheticSensor.render(width, height, Math.max(streamWidth, streamHeight) * scale, 0, mirror,
                camera.exposure(false));
    }
}
