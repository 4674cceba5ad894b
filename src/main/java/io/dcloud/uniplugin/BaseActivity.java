package io.dcloud.uniplugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Base of the uni-app screens. The launching Intent carries the options as JSON in the String
 * extra "options"; events go back to JS through the callback the host set with setJSCallback.
 */
public class BaseActivity extends FragmentActivity {
    public static final String EXTRA_OPTIONS = "options";
    private static UniJSCallback sJSCallback;

    protected JSONObject mOptions;
    protected JSONArray vipItems;

    /** Set by the uni-app module before it starts a screen. Null drops the events. */
    public static void setJSCallback(UniJSCallback callback) {
        sJSCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String options = getIntent().getStringExtra(EXTRA_OPTIONS);
        mOptions = TextUtils.isEmpty(options) ? new JSONObject() : JSON.parseObject(options);
        initVipItems();
    }

    /** The host starting the open screen again hands its new options to setData. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String options = intent.getStringExtra(EXTRA_OPTIONS);
        if (!TextUtils.isEmpty(options)) {
            setData(JSON.parseObject(options));
        }
    }

    protected void initVipItems() {
        vipItems = mOptions.getJSONArray("vipItems");
    }

    protected void setData(JSONObject data) {
        if (data != null && data.containsKey("vipItems")) {
            vipItems = data.getJSONArray("vipItems");
        }
    }

    protected void jsCallback(JSONObject data) {
        if (sJSCallback != null) {
            sJSCallback.invokeAndKeepAlive(data);
        }
    }
}
