// Stand-in for the Pangle SDK (not the real SDK): one ad request, set through its Builder. Sizes,
// orientation and the mediation slot are accepted but not used by the stand-in, so they are not kept.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public final class AdSlot {
    private final String codeId;
    private final String userId;
    private final String mediaExtra;
    private final String rewardName;
    private final int rewardAmount;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        userId = b.userId;
        mediaExtra = b.mediaExtra;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
    }

    public String getCodeId() { return codeId; }
    public String getUserID() { return userId; }
    public String getMediaExtra() { return mediaExtra; }
    public String getRewardName() { return rewardName; }
    public int getRewardAmount() { return rewardAmount; }

    public static final class Builder {
        private String codeId;
        private String userId;
        private String mediaExtra;
        private String rewardName;
        private int rewardAmount;

        public Builder setCodeId(String value) { codeId = value; return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setMediationAdSlot(MediationAdSlot value) { return this; }
        public Builder setOrientation(int value) { return this; }
        public Builder setUserID(String value) { userId = value; return this; }
        public Builder setMediaExtra(String value) { mediaExtra = value; return this; }
        public Builder setRewardName(String value) { rewardName = value; return this; }
        public Builder setRewardAmount(int value) { rewardAmount = value; return this; }
        public AdSlot build() { return new AdSlot(this); }
    }
}
