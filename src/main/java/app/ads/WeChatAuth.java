package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.yd.st.jiakao.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;

import messaging.PluginChannel;

import org.json.JSONException;
import org.json.JSONObject;

import results.ResultCallback;

public final class WeChatAuth {
    /**
     * The reference is weak, so this static field does not keep a cancelled handler or its
     * activity alive. WXEntryActivity hands WeChat's answer to the handler found here.
     */
    public static WeakReference instance = new WeakReference(null);
    public final MainActivity activity;
    public final PluginChannel channel;
    public final Handler handler;
    public ResultCallback pendingResult;
    public String pendingState;
    public boolean isResultProcessed;
    public Runnable timeoutRunnable;

    public WeChatAuth(MainActivity activity, ChannelMessenger messenger) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.activity = activity;
        this.channel = new PluginChannel(messenger, "com.yd.st.jiakao/wechat_auth");
        this.handler = new Handler(Looper.getMainLooper());
        instance = new WeakReference(this);
    }

    /**
     * Takes the pending caller when it is expected (null takes any), clearing the pending state
     * and its timeout. Returns null when nothing matches.
     */
    public final ResultCallback clearPending(ResultCallback expected) {
        ResultCallback pending = this.pendingResult;
        if (pending == null || (expected != null && pending != expected)) {
            return null;
        }
        this.pendingResult = null;
        this.pendingState = null;
        Runnable timeout = this.timeoutRunnable;
        this.timeoutRunnable = null;
        if (timeout != null) {
            this.handler.removeCallbacks(timeout);
        }
        return pending;
    }

    public final void cancel() {
        this.channel.setHandler(null);
        if (instance.get() == this) {
            instance.clear();
        }
        ResultCallback pending = clearPending(null);
        if (pending != null) {
            pending.error("wechat_auth_activity_closed", "\u6388\u6743\u9875\u9762\u5df2\u5173\u95ed\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", null);
        }
    }

    /**
     * Exchanges an authorization code for WeChat's token response. The API's address is the
     * setting "wechat.api.base" (a system property), so runs can point it at a local server.
     */
    public static Map requestAccessToken(String code) throws IOException, JSONException {
        String base = System.getProperty("wechat.api.base", "https://api.weixin.qq.com");
        URL url = new URL(base + "/sns/oauth2/access_token?appid=" + URLEncoder.encode("YOUR_WECHAT_APP_ID", "UTF-8")
                + "&secret=" + URLEncoder.encode("YOUR_WECHAT_APP_SECRET", "UTF-8")
                + "&code=" + URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (input == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                ByteStreamsKt.copyTo(input, body, 8192);
            } finally {
                input.close();
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // WeChat reports failures as errcode and errmsg in the body.
            if (json.optInt("errcode", 0) != 0) {
                throw new IOException(json.optString("errmsg", "errcode " + json.optInt("errcode")));
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            Map result = new LinkedHashMap();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, json.get(key));
            }
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
