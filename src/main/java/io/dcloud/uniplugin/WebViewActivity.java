/*
 * Shows a title bar and loads one URL in a WebView, both passed in through Intent extras by
 * startActivity; the back icon simply finishes it.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.util.statusbarutils.StatusBarUtil;

import uni.dcloud.io.uniplugin_module.R;

public class WebViewActivity extends FragmentActivity implements View.OnClickListener{
    private TextView tvTitle;
    private WebView webView;

    /**
     * The extra keys "title" and "url" must match the ones onCreate reads back.
     */
    public static void startActivity(Context context, String title,String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setLightStatusBar(this,true,false);
        setContentView(R.layout.activity_webview);
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvTitle = findViewById(R.id.tvTitle);
        webView = findViewById(R.id.webView);
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        String url = getIntent().getStringExtra("url");
        // Logs the full URL at info level under the tag "hsf".
        Log.i("hsf","=========--WebViewActivity====url:" + url);
        // The URL is loaded into the WebView as laid out, since no WebView settings are changed
        // here.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        }
    }
}
