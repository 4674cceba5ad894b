/*
 * Receives callbacks from the WeChat Open SDK: onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. An auth response goes to
 * the live WeChatAuth instance and is posted to its activity's UI thread. Each callback and each
 * unhandled intent then finishes the activity with no transition animation.
 */
package com.yd.st.jiakao.wxapi;

import tasks.WXEntryResultTask;

import app.ads.WeChatAuth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wechatApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.wechatApi = api;
        // handleIntent returns false when the SDK cannot handle the intent, so the activity closes
        // at once instead of staying up with no content view.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        IWXAPI api = this.wechatApi;
        if (!api.handleIntent(intent, this)) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onReq(BaseReq req) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp response = (SendAuth.Resp) resp;
            // The login handler is only weakly held; skip delivery if it is gone.
            WeChatAuth auth = (WeChatAuth) WeChatAuth.instance.get();
            if (auth != null) {
                WXEntryResultTask task = new WXEntryResultTask(auth, 7, response);
                auth.activity.runOnUiThread(task);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
