package app.ads;

import kotlin.jvm.functions.Function0;

import com.yd.st.jiakao.MainActivity;

/**
 * Each call returns the activity's current cached OAID, not a copy taken at construction.
 */
public final class OaidProvider implements Function0 {
    public final MainActivity activity;

    public OaidProvider(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // Function0
    public final Object invoke() {
        return this.activity.cachedOaid;
    }
}
