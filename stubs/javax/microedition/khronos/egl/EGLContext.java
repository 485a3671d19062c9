/*
 * STAND-IN for the device's EGL/GL driver behind javax.microedition.khronos.egl.EGLContext (the
 * platform's class calls native code that Robolectric does not have). getEGL() gives an EGL10
 * whose current context reads back, through GL10.glReadPixels, the frame on screen: the synthetic
 * sensor's image, in GL order (rows bottom-up, bytes R, G, B, A). Other calls do nothing.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import standin.device.SyntheticSensor;

public abstract class EGLContext {

    private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                // Only glReadPixels into an IntBuffer does anything here: x, y, format and type
                // are ignored, and a full w by h image is written from the buffer's position,
                // where GL reads the asked rectangle in the asked format.
                if (method.getName().equals("glReadPixels") && args[6] instanceof IntBuffer) {
                    int w = (Integer) args[2];
                    int h = (Integer) args[3];
                    int[] argb = SyntheticSensor.render(w, h, Math.max(w, h), 0, false,
                            new SyntheticSensor.Exposure(1f, 0f, false, false));
                    IntBuffer out = (IntBuffer) args[6];
                    for (int row = h - 1; row >= 0; row--) {
                        for (int x = 0; x < w; x++) {
                            int p = argb[row * w + x];
                            // little-endian R, G, B, A bytes read as one int: 0xAABBGGRR
                            out.put((p & 0xFF00FF00) | ((p >> 16) & 0xFF) | ((p & 0xFF) << 16));
                        }
                    }
                }
                // Every call returns null, so a GL10 method with a primitive result, such as
                // glGetError, throws NullPointerException here instead of returning a value as the
                // driver would.
                return null;
            });

    private static final EGLContext CURRENT = new EGLContext() {
        @Override
        public GL getGL() {
            return GL_INSTANCE;
        }
    };

    /** A class, not a proxy: a proxy would initialise EGL10, whose constants need the native driver. */
    private static final EGL EGL_INSTANCE = new Egl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class Egl implements EGL10 {
        public EGLContext eglGetCurrentContext() { return CURRENT; }
        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] o) { return false; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] o) { return false; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object n) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }
}
