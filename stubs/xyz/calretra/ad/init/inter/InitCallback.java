/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), interface
 * xyz.calretra.ad.init.inter.InitCallback: the answer of CalreTraSDK.Singleton.init.
 */
package xyz.calretra.ad.init.inter;

public interface InitCallback {
    void fail(int code, String msg);

    void success();
}
