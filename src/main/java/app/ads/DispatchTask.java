/*
 * A Runnable that delivers a WeChat payment callback to the payment a WechatPayHandler is waiting
 * on. It matches the callback's request and prepay ids against the pending payment and removes
 * that payment from the handler. The payment's result callback then receives a map of code, status
 * and message built by the handler.
 */
package app.ads;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import kotlin.text.StringsKt;


import java.util.Map;

public final class DispatchTask implements Runnable {
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final int code;
    public final Object result;
    /**
     * Selects the branch in run. The constructor always sets it to 0, which is the only branch
     * handled.
     */
    public final int kind;

    public DispatchTask(WechatPayHandler owner, String payload, String extra, int code, String result) {
        kind = 0;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                WechatPayHandler host = (WechatPayHandler) owner;
                PendingPayment pending = host.pendingPayment;
                // Nothing is pending when the payment was already taken or the handler was
                // released, so a late callback is dropped silently.
                if (pending == null) return;
                String requestId = pending.requestId;
                String prepayId = pending.prepayId;
                String cbReqId = (String) payload;
                String cbPrepayId = (String) extra;
                boolean reqBlank = StringsKt.isBlank(cbReqId);
                boolean preBlank = StringsKt.isBlank(cbPrepayId);
                // Only a callback that names the pending payment by at least one id completes it.
                if ((reqBlank && preBlank) || (!reqBlank && !cbReqId.equals(requestId)) || (!preBlank && !cbPrepayId.equals(prepayId))) return;
                // Taking the payment also cancels its timeout task, so the caller is answered only
                // once.
                host.takePendingPayment(requestId);
                // ERR_USER_CANCEL maps to "cancelled", ERR_OK maps to "completed" and every other
                // code maps to "failed".
                Map result = WechatPayHandler.buildResultMap(code, code != BaseResp.ErrCode.ERR_USER_CANCEL ? code != BaseResp.ErrCode.ERR_OK ? "failed" : "completed" : "cancelled", (String) this.result);
                pending.result.success(result);
            }
        }
    }
}
