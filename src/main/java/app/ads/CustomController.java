package app.ads;

import kotlin.text.StringsKt;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

/**
 * Privacy settings for the ad SDK. Every device-capability check returns false, the Android ID is
 * always empty, and the OAID is the activity's cached value, trimmed. The mediation config
 * is the one given at construction.
 */
public final class CustomController extends TTCustomController {
    public final PangleAdManager manager;
    public final AdPrivacyConfig privacyConfig;

    public CustomController(PangleAdManager pangleAdManager, AdPrivacyConfig adPrivacyConfig) {
        this.manager = pangleAdManager;
        this.privacyConfig = adPrivacyConfig;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean alist() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final String getAndroidId() {
        return "";
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final String getDevOaid() {
        // This is read on every call, so a value cached after setup is still picked up.
        return StringsKt.trim(this.manager.oaidProvider.activity.cachedOaid).toString();
    }

    @Override
    public final IMediationPrivacyConfig getMediationPrivacyConfig() {
        return this.privacyConfig;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean isCanUseAndroidId() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean isCanUseLocation() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean isCanUsePhoneState() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean isCanUseWifiState() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.TTCustomController
    public final boolean isCanUseWriteExternal() {
        return false;
    }
}
