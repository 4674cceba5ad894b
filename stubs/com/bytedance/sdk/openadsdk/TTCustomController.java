// Stand-in for the Pangle SDK (not the real SDK): privacy hooks the app overrides; the defaults allow
// everything and supply no identifiers.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

public abstract class TTCustomController {
    public boolean alist() { return true; }
    public String getAndroidId() { return null; }
    public String getDevOaid() { return null; }
    public IMediationPrivacyConfig getMediationPrivacyConfig() { return null; }
    public boolean isCanUseAndroidId() { return true; }
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePermissionRecordAudio() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseWifiState() { return true; }
    public boolean isCanUseWriteExternal() { return true; }
}
