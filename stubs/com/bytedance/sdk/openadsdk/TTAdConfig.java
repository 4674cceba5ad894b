// Stand-in for the Pangle SDK (not the real SDK): the settings passed to TTAdSdk.init/updateAdConfig.
// The mediation, multi-process, notification and debug switches are accepted but not kept.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public final class TTAdConfig {
    private final String appId;
    private final String appName;
    private final TTCustomController customController;
    private final MediationConfig mediationConfig;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        customController = b.customController;
        mediationConfig = b.mediationConfig;
    }

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public TTCustomController getCustomController() { return customController; }
    public MediationConfig getMediationConfig() { return mediationConfig; }

    public static final class Builder {
        private String appId;
        private String appName;
        private TTCustomController customController;
        private MediationConfig mediationConfig;

        public Builder appId(String value) { appId = value; return this; }
        public Builder appName(String value) { appName = value; return this; }
        public Builder useMediation(boolean value) { return this; }
        public Builder supportMultiProcess(boolean value) { return this; }
        public Builder allowShowNotify(boolean value) { return this; }
        public Builder debug(boolean value) { return this; }
        public Builder customController(TTCustomController value) { customController = value; return this; }
        public Builder setMediationConfig(MediationConfig value) { mediationConfig = value; return this; }
        public TTAdConfig build() { return new TTAdConfig(this); }
    }
}
