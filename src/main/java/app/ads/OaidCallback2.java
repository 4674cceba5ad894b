package app.ads;

import X3.F_2;

import a4.J_2;
import a4.Q_2;

import android.content.pm.ApplicationInfo;
import android.os.BaseBundle;
import android.provider.Settings;
import android.webkit.JsPromptResult;

import com.yd.st.jiakao.MainActivity;

import java.util.Map;
import java.util.Objects;

/**
 * kind 0 builds the device-info map for the result. Any other kind completes a JavaScript prompt
 * from the outcome.
 */
public final class OaidCallback2 implements n4.l_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public OaidCallback2(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // n4.l_2
    public final Object invoke(Object obj) {
        Map map;
        switch (this.kind) {
            case 0: {
                String str = (String) obj;
                int i = MainActivity.NO_VALUE;
                o4.h_2.e(str, "oaid");
                MainActivity mainActivity = (MainActivity) this.second;
                mainActivity.getClass();
                String string = "";
                try {
                    // 128 is PackageManager.GET_META_DATA; without it, metaData is null. A lookup
                    // failure, missing meta-data or missing key all yield an empty channel.
                    ApplicationInfo applicationInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), 128);
                    o4.h_2.d(applicationInfo, "getApplicationInfo(...)");
                    BaseBundle bundle = applicationInfo.metaData;
                    string = bundle != null ? bundle.getString("UMENG_CHANNEL") : null;
                    if (string == null) {
                        string = "";
                    }
                } catch (Exception unused) {
                    string = "";
                }
                c4.c_2 channelPair = new c4.c_2("channel", string);
                // A null android_id is sent as an empty string, so the map never holds null.
                String string2 = Settings.Secure.getString(mainActivity.getContentResolver(), "android_id");
                map = d4.o_2.z(channelPair, new c4.c_2("androidId", string2 != null ? string2 : ""), new c4.c_2("oaid", str));
                ((P3.j_2) this.first).c(map);
                return c4.h_2.a;
            }
            default: {
                J_2 outcome = (J_2) obj;
                Q_2 chromeClient = (Q_2) this.first;
                // On success, a non-null value confirms the prompt and null cancels it. On failure
                // the throwable goes to the registrar, and the prompt is not answered here.
                if (!outcome.d) {
                    String str2 = (String) outcome.b;
                    JsPromptResult result = (JsPromptResult) this.second;
                    if (str2 != null) {
                        result.confirm(str2);
                    } else {
                        result.cancel();
                    }
                    return null;
                }
                F_2 registrar = chromeClient.b.a_4;
                Throwable th = outcome.c;
                Objects.requireNonNull(th);
                registrar.getClass();
                F_2.k(th);
                return null;
            }
        }
    }
}
