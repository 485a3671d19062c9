/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class
 * xyz.calretra.ad.advertisings.splash.SplashAd: a splash ad. The stand-in has no ad to serve:
 * loadAd() reports onAdFailedToLoad on the main thread, show() without a loaded ad reports
 * onAdRenderFail, and destroy() drops whatever has not been reported yet.
 */
package xyz.calretra.ad.advertisings.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import xyz.calretra.ad.advertisings.inter.AdListener;
import xyz.calretra.ad.constants.Constants;
import xyz.calretra.common.tool.LogUtil;

public class SplashAd {

    private final Activity activity;
    private final AdListener listener;
    private final String adUnitId;
    private final long timeoutMillis;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public SplashAd(Activity activity, AdListener listener, String adUnitId, long timeoutMillis) {
        this.activity = activity;
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.timeoutMillis = timeoutMillis;
    }

    public void loadAd() {
        if (destroyed) return;
        String message = "no ad to serve for " + adUnitId + " (timeout " + timeoutMillis + " ms)";
        LogUtil.i(Constants.TAG, "splash loadAd failed: " + message);
        main.post(() -> {
            if (!destroyed && listener != null) listener.onAdFailedToLoad(-1, message);
        });
    }

    /** Shows the loaded ad in {@code container}; with no ad loaded it reports a render failure. */
    public void show(ViewGroup container) {
        if (destroyed) return;
        main.post(() -> {
            if (!destroyed && listener != null) listener.onAdRenderFail();
        });
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }
}
