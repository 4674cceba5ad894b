package tasks;

import app.ads.DispatchTask2;
import app.ads.OaidCallback;
import app.ads.PendingPayment;
import app.ads.WeChatAuth;
import app.ads.WechatPayHandler;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

import results.ResultCallback;

/**
 * One Runnable for several posted jobs, chosen by kind: 5 answers a Function1 with a cached value,
 * 6 is the OAID lookup's timeout, 7 delivers WeChat's login answer, 8 is the login timeout for a
 * state and 9 the payment timeout for a requestId.
 */
public final class WXEntryResultTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public WXEntryResultTask(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5 -> ((Function1) this.target).invoke(this.value);
            // No id arrived in time: the lookup is answered with an empty id.
            case 6 -> ((OaidCallback) this.target).invoke("");
            case 7 -> deliverAuthResponse((WeChatAuth) this.target, (SendAuth.Resp) this.value);
            case 8 -> {
                WeChatAuth auth = (WeChatAuth) this.target;
                // Only the authorization that scheduled this timeout is answered, and only while
                // WeChat has not answered it: after that the token exchange answers the caller.
                if (Objects.equals(auth.pendingState, this.value) && !auth.isResultProcessed) {
                    ResultCallback pending = auth.clearPending(null);
                    if (pending != null) {
                        pending.error("wechat_auth_timeout", "\u5fae\u4fe1\u6388\u6743\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5", null);
                    }
                }
            }
            case 9 -> {
                PendingPayment pending = ((WechatPayHandler) this.target).takePendingPayment((String) this.value);
                if (pending != null) {
                    pending.result.success(WechatPayHandler.buildResultMap(0, "unknown", "\u6ca1\u6709\u6536\u5230\u5fae\u4fe1\u8fd4\u56de\u7ed3\u679c"));
                }
            }
            default -> {
            }
        }
    }

    private static void deliverAuthResponse(WeChatAuth auth, SendAuth.Resp response) {
        ResultCallback pending = auth.pendingResult;
        // An answer for another request (or with nothing pending) is ignored.
        if (pending == null || !Objects.equals(auth.pendingState, response.state)) {
            return;
        }
        auth.isResultProcessed = true;
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK -> {
                // The token exchange is network work: it runs off the UI thread as task 1.
                new Thread(new DispatchTask2(auth, pending, response.code, 1), "wechat-auth").start();
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL -> {
                if (auth.clearPending(pending) != null) {
                    pending.error("wechat_auth_cancelled", "\u7528\u6237\u53d6\u6d88\u4e86\u5fae\u4fe1\u6388\u6743", null);
                }
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                if (auth.clearPending(pending) != null) {
                    pending.error("wechat_auth_denied", "\u7528\u6237\u62d2\u7edd\u4e86\u5fae\u4fe1\u6388\u6743", null);
                }
            }
            default -> {
                if (auth.clearPending(pending) != null) {
                    String message = response.errStr;
                    pending.error("wechat_auth_failed", message == null || message.isEmpty() ? "\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff08" + response.errCode + "\uff09" : message, null);
                }
            }
        }
    }
}
