/*
 * Drives the app's screens in order and prints what they show instead of asserting. MainActivity
 * comes first. Two option-driven screens follow, both given one shared JSON text. The web view
 * screen is last and is fed from that JSON's webview object. A recursive walk of each window's
 * view tree prints every shown, non-empty TextView.
 */
package com.yd.st.jiakao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.BaseActivity;
import io.dcloud.uniplugin.UnLockSkillActivity;
import io.dcloud.uniplugin.VipActivity;
import io.dcloud.uniplugin.WebViewActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test suite): Robolectric stands in for the phone.
 * MainActivity is created, started and resumed and prints the channels it registered; then each
 * uni-app screen opens with the sample options in samples/uniapp-options.json and prints its text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Driving create, start and resume by hand brings MainActivity to the resumed state before
        // its channel list is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.println("MainActivity resumed; method channels registered:");
        for (String channel : main.getMessenger().channels()) {
            System.out.println("  " + channel);
        }
        // The path is relative, so the run must start from the directory holding samples; a
        // missing file throws and ends the run.
        String options = new String(Files.readAllBytes(Paths.get("samples/uniapp-options.json")), StandardCharsets.UTF_8);
        show(Robolectric.buildActivity(VipActivity.class, optionsIntent(VipActivity.class, options)).setup().get());
        show(Robolectric.buildActivity(UnLockSkillActivity.class, optionsIntent(UnLockSkillActivity.class, options)).setup().get());
        JSONObject page = JSON.parseObject(options).getJSONObject("webview");
        // WebViewActivity takes separate title and url extras rather than the options text, so
        // both fields are copied out of the webview object.
        Intent intent = new Intent(main, WebViewActivity.class).putExtra("title", page.getString("title")).putExtra("url", page.getString("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        show(web);
        // The WebView shadow records the last URL it was handed, which shows what the screen
        // loaded without any network.
        System.out.println("  loaded url: " + shadowOf((WebView) web.findViewById(uni.dcloud.io.uniplugin_module.R.id.webView)).getLastLoadedUrl());
    }

    /**
     * setClassName with the app's package targets the screen by name, and the whole options text
     * travels under BaseActivity.EXTRA_OPTIONS.
     */
    private static Intent optionsIntent(Class<? extends Activity> screen, String options) {
        return new Intent().setClassName("com.yd.st.jiakao", screen.getName()).putExtra(BaseActivity.EXTRA_OPTIONS, options);
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + " opened; it shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and empty texts are skipped. Groups are then walked depth-first, so texts
        // print in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
