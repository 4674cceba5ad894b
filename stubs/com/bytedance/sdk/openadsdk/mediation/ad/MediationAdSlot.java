// Stand-in for the Pangle SDK (not the real SDK): mediation options of an ad request, set through its Builder.
package com.bytedance.sdk.openadsdk.mediation.ad;

public final class MediationAdSlot {
    private final boolean muted;
    private final String rewardName;
    private final int rewardAmount;

    private MediationAdSlot(Builder b) {
        muted = b.muted;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
    }

    public boolean isMuted() { return muted; }
    public String getRewardName() { return rewardName; }
    public int getRewardAmount() { return rewardAmount; }

    public static final class Builder {
        private boolean muted;
        private String rewardName;
        private int rewardAmount;

        public Builder setMuted(boolean value) { muted = value; return this; }
        public Builder setRewardName(String value) { rewardName = value; return this; }
        public Builder setRewardAmount(int value) { rewardAmount = value; return this; }
        public MediationAdSlot build() { return new MediationAdSlot(this); }
    }
}
