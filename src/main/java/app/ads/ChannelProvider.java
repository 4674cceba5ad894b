package app.ads;

import kotlin.jvm.functions.Function0;

import com.yd.st.jiakao.MainActivity;

/**
 * Each call returns the activity's current cached value, not a copy taken at construction.
 */
public final class ChannelProvider implements Function0 {
    public final MainActivity activity;

    public ChannelProvider(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // Function0
    public final Object invoke() {
        return this.activity.cachedValue;
    }
}
