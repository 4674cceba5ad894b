package app.ads;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

/**
 * The mediation privacy settings built from the personalization policy: with personalization off,
 * personal ads are limited and programmatic recommendation is off.
 */
public final class AdPrivacyConfig implements IMediationPrivacyConfig {
    public final PersonalAdPolicy policy;

    public AdPrivacyConfig(PersonalAdPolicy policy) {
        this.policy = policy;
    }

    @Override
    public final boolean isLimitPersonalAds() {
        return !this.policy.personalizationEnabled;
    }

    @Override
    public final boolean isProgrammaticRecommend() {
        return this.policy.personalizationEnabled;
    }
}
