// Stand-in for the Pangle SDK (not the real SDK): holds the mediation flags set through its Builder.
package com.bytedance.sdk.openadsdk.mediation.init;

public final class MediationConfig {
    private final boolean openAdnTest;
    private final boolean https;

    private MediationConfig(Builder b) {
        openAdnTest = b.openAdnTest;
        https = b.https;
    }

    public boolean isOpenAdnTest() { return openAdnTest; }
    public boolean isHttps() { return https; }

    public static final class Builder {
        private boolean openAdnTest;
        private boolean https;

        public Builder setOpenAdnTest(boolean value) { openAdnTest = value; return this; }
        public Builder setHttps(boolean value) { https = value; return this; }
        public MediationConfig build() { return new MediationConfig(this); }
    }
}
