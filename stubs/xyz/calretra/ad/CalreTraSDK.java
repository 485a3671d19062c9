/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class xyz.calretra.ad.CalreTraSDK:
 * the SDK's entry point. init succeeds when the config has a non-empty app id and API key and
 * fails otherwise; nothing is fetched from any server.
 */
package xyz.calretra.ad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import xyz.calretra.ad.config.AdInitConfig;
import xyz.calretra.ad.constants.Constants;
import xyz.calretra.ad.init.inter.InitCallback;
import xyz.calretra.common.tool.LogUtil;

public final class CalreTraSDK {

    /** init failed: the config has no app id. */
    public static final int ERROR_NO_APP_ID = 1001;
    /** init failed: the config has no API key. */
    public static final int ERROR_NO_API_KEY = 1002;

    private CalreTraSDK() {
    }

    public enum Singleton {
        INSTANCE;

        private volatile boolean initialized;
        private volatile AdInitConfig config;

        /**
         * Checks the config and answers the callback: on the calling thread for a synchronous
         * init (isSyncInit(true)), else later on the main thread.
         */
        public void init(Application application, AdInitConfig adInitConfig, InitCallback callback) {
            final int code;
            final String message;
            if (application == null || adInitConfig == null) {
                code = ERROR_NO_APP_ID;
                message = "application and config are required";
            } else if (isEmpty(adInitConfig.getAppId())) {
                code = ERROR_NO_APP_ID;
                message = "appId is empty";
            } else if (isEmpty(adInitConfig.getApiKey())) {
                code = ERROR_NO_API_KEY;
                message = "apiKey is empty";
            } else {
                code = 0;
                message = null;
            }
            initialized = code == 0;
            config = initialized ? adInitConfig : null;
            LogUtil.i(Constants.TAG, initialized ? "init success" : "init fail " + code + ": " + message);
            Runnable answer = () -> {
                if (callback == null) return;
                if (code == 0) callback.success();
                else callback.fail(code, message);
            };
            if (adInitConfig != null && adInitConfig.isSyncInit()) {
                answer.run();
            } else {
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }

        private static boolean isEmpty(String value) {
            return value == null || value.trim().isEmpty();
        }
    }
}
