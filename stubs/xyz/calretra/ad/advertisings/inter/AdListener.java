/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), interface
 * xyz.calretra.ad.advertisings.inter.AdListener: what an ad reports, on the main thread.
 */
package xyz.calretra.ad.advertisings.inter;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdExposure();

    void onAdFailedToLoad(int errorCode, String msg);

    void onAdRenderFail();

    void onAdRenderSuccess();
}
