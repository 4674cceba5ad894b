package app.ads;

import com.yd.st.jiakao.MainActivity;

/**
 * Each call returns the activity's current cached value, not a copy taken at construction.
 */
public final class ChannelProvider implements n4.a_2 {
    public final MainActivity activity;

    public ChannelProvider(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // n4.a_2
    public final Object invoke() {
        return this.activity.cachedValue;
    }
}
