/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class
 * xyz.calretra.ad.config.AdInitConfig: the SDK's start-up configuration.
 */
package xyz.calretra.ad.config;

public final class AdInitConfig {
    private final String appId;
    private final String apiKey;
    private final boolean syncInit;

    private AdInitConfig(Builder builder) {
        appId = builder.appId;
        apiKey = builder.apiKey;
        syncInit = builder.syncInit;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isSyncInit() {
        return syncInit;
    }

    public static final class Builder {
        private String appId;
        private String apiKey;
        private boolean syncInit;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /** true: init answers on the calling thread; false: later, on the main thread. */
        public Builder isSyncInit(boolean syncInit) {
            this.syncInit = syncInit;
            return this;
        }

        public AdInitConfig build() {
            return new AdInitConfig(this);
        }
    }
}
