/*
 * Acts as a one-argument callback that takes an OAID string. For kind 0 it builds a map of install
 * channel, Android ID and OAID and sends it as success to the ResultCallback held in first. The
 * activity in second supplies the package manager and content resolver. Any other kind does
 * nothing and returns null.
 */
package app.ads;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import results.ResultCallback;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.provider.Settings;

import com.yd.st.jiakao.MainActivity;

import java.util.Map;

public final class OaidCallback2 implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Argument order differs from the fields: first, kind, then second.
     */
    public OaidCallback2(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Map map;
        switch (this.kind) {
            case 0: {
                String str = (String) obj;
                // A null OAID throws here, before any lookup or reply.
                Intrinsics.checkNotNullParameter(str, "oaid");
                MainActivity mainActivity = (MainActivity) this.second;
                String string = "";
                try {
                    // Without GET_META_DATA, metaData is null. A lookup failure, missing meta-data
                    // or missing key all yield an empty channel.
                    ApplicationInfo applicationInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
                    BaseBundle bundle = applicationInfo.metaData;
                    // A missing UMENG_CHANNEL key gives null, which becomes an empty channel
                    // below.
                    string = bundle != null ? bundle.getString("UMENG_CHANNEL") : null;
                    if (string == null) {
                        string = "";
                    }
                } catch (Exception unused) {
                    string = "";
                }
                Pair channelPair = new Pair("channel", string);
                // Reads the platform ANDROID_ID setting. A null result is replaced with an empty
                // string in the map.
                String string2 = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                map = MapsKt.mapOf(channelPair, new Pair("androidId", string2 != null ? string2 : ""), new Pair("oaid", str));
                ((ResultCallback) this.first).success(map);
                return Unit.INSTANCE;
            }
        }
        // Any kind other than 0 returns null rather than Unit and sends no reply.
        return null;
    }
}
