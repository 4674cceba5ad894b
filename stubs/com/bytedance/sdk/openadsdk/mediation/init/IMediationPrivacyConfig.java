// Stand-in for the Pangle SDK (not the real SDK): privacy answers the app gives the mediation layer.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
    boolean isLimitPersonalAds();
    boolean isProgrammaticRecommend();
}
