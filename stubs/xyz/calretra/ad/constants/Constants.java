/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class
 * xyz.calretra.ad.constants.Constants.
 */
package xyz.calretra.ad.constants;

public final class Constants {
    /** Log tag of the SDK. */
    public static final String TAG = "CalreTraSDK";

    private Constants() {
    }
}
