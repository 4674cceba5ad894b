/*
 * Owns the WeChat pay channel and at most one pending payment, which DispatchTask reads when
 * WeChat's answer arrives. The newest instance is published through a static weak reference, so it
 * can be reached from elsewhere without being kept alive. takePendingPayment clears the pending
 * payment and cancels its timeout, so whoever takes the payment first answers the caller. release
 * detaches the channel and fails any payment still waiting.
 */
package app.ads;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;


import com.yd.st.jiakao.MainActivity;


import messaging.PluginChannel;


import java.lang.ref.WeakReference;
import java.util.Map;

public final class WechatPayHandler {
    public static WeakReference activeInstance = new WeakReference(null);
    public final MainActivity activity;
    public final PluginChannel channel;
    /**
     * A main-looper handler, used to cancel a pending payment's timeout task.
     */
    public final Handler handler;
    public PendingPayment pendingPayment;

    public WechatPayHandler(MainActivity activity, ChannelMessenger messenger) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.activity = activity;
        this.channel = new PluginChannel(messenger, "com.yd.st.jiakao/wechat_pay");
        this.handler = new Handler(Looper.getMainLooper());
        // Registered so that WXPayEntryActivity can hand WeChat's answer to this handler.
        activeInstance = new WeakReference(this);
    }

    public static Map buildResultMap(int code, String status, String message) {
        // For example, code 0 with status "completed" and message "ok" gives a map with the keys
        // status, code and message.
        return MapsKt.mapOf(new Pair[] {new Pair("status", status), new Pair("code", Integer.valueOf(code)), new Pair("message", message)});
    }

    public final void release() {
        this.channel.setHandler(null);
        // The static reference is cleared only if it still points here, so releasing an older
        // instance does not unregister a newer one.
        if (activeInstance.get() == this) {
            activeInstance.clear();
        }
        PendingPayment pendingPayment = takePendingPayment(null);
        if (pendingPayment != null) {
            pendingPayment.result.error("payment_activity_closed", "\u652f\u4ed8\u9875\u9762\u5df2\u5173\u95ed\uff0c\u8bf7\u91cd\u65b0\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c", null);
        }
    }

    /**
     * A null requestId takes whatever payment is pending; otherwise the payment is taken only when
     * its id matches. A mismatch, or no pending payment, returns null.
     */
    public final PendingPayment takePendingPayment(String requestId) {
        PendingPayment pendingPayment = this.pendingPayment;
        if (pendingPayment != null && (requestId == null || pendingPayment.requestId.equals(requestId))) {
            this.pendingPayment = null;
            handler.removeCallbacks(pendingPayment.timeoutTask);
            return pendingPayment;
        }
        return null;
    }
}
