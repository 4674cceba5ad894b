/*
 * Receives WeChat payment results through the Open SDK: the launching or redelivered intent goes
 * to IWXAPI.handleIntent, which calls onResp. A PayResp's code, message, extra data and prepay id
 * are packed into a DispatchTask for the live WechatPayHandler and run on its activity's UI
 * thread. The activity then closes without animation.
 */
package com.yd.st.jiakao.wxapi;

import app.ads.DispatchTask;
import app.ads.WechatPayHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wechatApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.wechatApi = api;
        if (!api.handleIntent(getIntent(), this)) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // wechatApi was set in onCreate, which Android always runs before onNewIntent, so it is
        // non-null here.
        IWXAPI api = this.wechatApi;
        if (!api.handleIntent(intent, this)) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onReq(BaseReq req) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        // Other response types are ignored but still reach the finish call below.
        if (resp instanceof PayResp) {
            int errCode = ((PayResp) resp).errCode;
            String errStr = ((PayResp) resp).errStr;
            String extData = ((PayResp) resp).extData;
            String prepayId = ((PayResp) resp).prepayId;

            // The pay handler is only weakly held; skip delivery if it is gone.
            WechatPayHandler handler = (WechatPayHandler) WechatPayHandler.activeInstance.get();
            if (handler != null) {
                // Null strings from the SDK become empty strings, so DispatchTask gets non-null
                // text; errCode is passed through unchanged.
                String message = errStr == null ? "" : errStr;
                String data = extData == null ? "" : extData;
                String prepay = prepayId != null ? prepayId : "";
                DispatchTask task = new DispatchTask(handler, data, prepay, errCode, message);
                handler.activity.runOnUiThread(task);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
