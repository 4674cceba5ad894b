package io.dcloud.util;

import android.content.Context;

import io.dcloud.uniplugin.WebViewActivity;

public class Utils {
    /** The membership agreement, a page shipped in src/main/assets. */
    public static final String VIP_AGREEMENT_URL = "file:///android_asset/vip_agreement.html";

    /** Opens the membership agreement in WebViewActivity. */
    public static void goServerVip(Context context) {
        WebViewActivity.startActivity(context, "会员服务协议", VIP_AGREEMENT_URL);
    }
}
