/*
 * Runs one step picked by taskId, using up to three captured values. Task 0 hands a callback
 * either the activity's cached OAID or a fallback value. Tasks 1 to 3 form a WeChat credential
 * exchange. Task 1 calls requestAccessToken with the code in third. It then posts task 2 (on
 * success) or task 3 (on exception) to the activity's UI thread, with the same WeChatAuth and
 * ResultCallback. Tasks 2 and 3 answer the callback only if clearPending returns one.
 */
package app.ads;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import results.ResultCallback;

import android.app.Activity;

import com.yd.st.jiakao.MainActivity;


/* Runs one of several small tasks, picked by taskId, on up to three captured values. */
public final class DispatchTask2 implements Runnable {
    /**
     * Selects the case in run(). An id with no case does nothing.
     */
    public final int taskId;
    /**
     * For tasks 1 to 3, this is the WeChatAuth.
     */
    public final Object first;
    /**
     * For tasks 1 to 3, this is the ResultCallback waiting for the login result.
     */
    public final Object second;
    /**
     * For task 1 this is the code string, for task 2 the token map, and for task 3 the exception.
     */
    public final Object third;

    /**
     * Values are stored in argument order: first, second, third.
     */
    public DispatchTask2(Object obj, Object obj2, Object obj3, int i) {
        this.taskId = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            // The activity's cached value is passed when it is non-empty; otherwise the fallback
            // string in third is passed. Example: cachedOaid "" passes third unchanged.
            case 0:
                ((Function1) this.first).invoke(((MainActivity) this.second).cachedOaid.length() != 0 ? ((MainActivity) this.second).cachedOaid : (String) this.third);
                return;
            case 1: {
                WeChatAuth weChatAuth = (WeChatAuth) this.first;
                Activity activity = weChatAuth.activity;
                String str = (String) this.third;
                ResultCallback result = (ResultCallback) this.second;
                // Both outcomes go back through runOnUiThread, so the callback is only answered
                // from the UI thread.
                try {
                    Map authResult = WeChatAuth.requestAccessToken(str);
                    activity.runOnUiThread(new DispatchTask2(weChatAuth, result, authResult, 2));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new DispatchTask2(weChatAuth, result, e, 3));
                    return;
                }
            }
            case 2: {
                // When clearPending returns null, no reply is sent. This keeps the caller from
                // being answered a second time once its callback is no longer pending.
                ResultCallback pending = ((WeChatAuth) this.first).clearPending((ResultCallback) this.second);
                if (pending == null) {
                    return;
                }
                // The reply is a map with status "authorized" and the raw token map under
                // authResult.
                pending.success(MapsKt.mapOf(new Pair("status", "authorized"), new Pair("authResult", (Map) this.third)));
                return;
            }
            case 3: {
                ResultCallback pending = ((WeChatAuth) this.first).clearPending((ResultCallback) this.second);
                if (pending == null) {
                    return;
                }
                String message = ((Exception) this.third).getMessage();
                // Uses the error code wechat_credential_exchange_failed. If the exception has no
                // message, a fixed fallback text is sent instead.
                pending.error("wechat_credential_exchange_failed", message == null ? "微信登录凭据获取失败" : message, null);
                return;
            }
        }
    }

    /* The string argument is stored as the third value. */
    public DispatchTask2(Object obj, String str, Object obj2, int i) {
        this.taskId = i;
        this.first = obj;
        this.third = str;
        this.second = obj2;
    }
}
