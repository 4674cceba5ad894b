/*
 * Drives the WeChat login and payment channels of MainActivity end to end under Robolectric. start
 * can put a WeChat package in place, serve runs a local HTTP server for the OAuth token exchange,
 * and the deliver helpers hand WeChat's responses to the entry activities. The tests then check
 * the answer each Flutter-side call gets: busy, cancelled, timeout, token exchange results,
 * matching of payment responses, and the errors given when the activity closes. Timeouts are
 * reached by advancing the main looper's clock. The token exchange answers from another thread
 * through the UI thread, so await polls for it.
 */
package com.yd.st.jiakao.wxapi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yd.st.jiakao.MainActivity;
import com.yd.st.jiakao.MainActivityStartTest.Answer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {
    /**
     * Channel names as registered by MainActivity. The start test checks the same strings.
     */
    static final String AUTH = "com.yd.st.jiakao/wechat_auth", PAY = "com.yd.st.jiakao/wechat_pay";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, because the server's handler thread appends while the test thread reads the
     * size and contents.
     */
    final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    ActivityController<MainActivity> controller;
    MainActivity activity;
    HttpServer server;
    /**
     * Starts with no permits, so a "slow-code" exchange blocks in the server until the test
     * releases one.
     */
    final Semaphore slowReply = new Semaphore(0);

    @After
    public void tearDown() {
        // Clears the base URL set by serve so it does not carry into the next test.
        System.clearProperty("wechat.api.base");
        // Frees any server thread still blocked on slow-code before stop(0) shuts the server down.
        slowReply.release();
        if (server != null) server.stop(0);
    }

    /** Starts MainActivity, with a stand-in WeChat app installed first when asked. */
    void start(boolean wechat) throws Exception {
        if (wechat) {
            // Reads the SDK's private WX_APP_SIGNATURE through reflection so the installed package
            // carries that same signature value.
            Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            f.setAccessible(true);
            PackageInfo info = new PackageInfo();
            info.packageName = "com.tencent.mm";
            info.signatures = new Signature[] {new Signature((String) f.get(null))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = "com.tencent.mm";
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The package has to be installed before setup, because the activity is created during
        // setup and the tests expect WeChat to be present from then on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** A stand-in for WeChat's OAuth API: only "good-code" gets a token; "server-error" a 500;
     *  "slow-code" is answered once the test releases slowReply. */
    void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back at the end of serve to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", ex -> {
            String q = ex.getRequestURI().getQuery();
            queries.add(q);
            // The match relies on another parameter following code. For example,
            // "code=slow-code&grant_type=..." blocks here until the test releases slowReply.
            if (q.contains("code=slow-code&")) slowReply.acquireUninterruptibly();
            boolean good = q.contains("code=good-code&"), down = q.contains("code=server-error&");
            // Three replies. good-code gets a token JSON with status 200. server-error gets status
            // 500 with a body that still has an access_token, so the status alone must fail the
            // exchange. Any other code gets status 200 with an errcode body.
            byte[] body = (good ? "{\"access_token\":\"token-for-good-code\",\"openid\":\"o1\",\"expires_in\":7200}"
                    : down ? "{\"access_token\":\"x\"}" : "{\"errcode\":40029,\"errmsg\":\"invalid code\"}").getBytes(UTF_8);
            ex.sendResponseHeaders(down ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Points the app's token requests at this server through the "wechat.api.base" system
        // property.
        System.setProperty("wechat.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The messenger answers on the caller's thread, so anything answered during the call is
     * already in values on return. Later answers arrive when responses or timeouts are processed.
     */
    Answer call(String channel, String method, Object args) {
        Answer answer = new Answer();
        activity.getMessenger().invoke(channel, method, args, answer);
        return answer;
    }

    /**
     * appId must equal the app's configured id, since a different id is rejected. requestId ends
     * up as the request's extData.
     */
    static Map<String, Object> payArgs(String requestId, String prepayId) {
        Map<String, Object> m = new HashMap<>();
        m.put("appId", "YOUR_WECHAT_APP_ID");
        m.put("partnerId", "1900000109");
        m.put("prepayId", prepayId);
        m.put("packageValue", "Sign=WXPay");
        m.put("nonce", "n1");
        m.put("timestamp", "1700000000");
        m.put("signature", "sig");
        m.put("requestId", requestId);
        return m;
    }

    /** The extras of the request the SDK sent to WeChat. */
    Bundle sent() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one sent
        // request. One test calls sent() only to drain it.
        return shadowOf(activity).getNextStartedActivity().getExtras();
    }

    String authorizeAndGetState(Answer answer) {
        activity.getMessenger().invoke(AUTH, "authorize", null, answer);
        // Reads the state back from the sent request so a test can answer with a matching or a
        // mismatching state.
        return new SendAuth.Req(sent()).state;
    }

    static SendAuth.Resp authResp(int errCode, String code, String state) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = errCode;
        r.code = code;
        r.state = state;
        return r;
    }

    static PayResp payResp(int errCode, String errStr, String extData, String prepayId) {
        PayResp r = new PayResp();
        r.errCode = errCode;
        r.errStr = errStr;
        r.extData = extData;
        r.prepayId = prepayId;
        return r;
    }

    /** WeChat's answer through the SDK's own intent path (one per test works reliably). */
    void deliverThroughSdk(BaseResp resp, Class<? extends Activity> entry) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The token entry marks the bundle as a WeChat message, alongside the response fields
        // written by toBundle.
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args a = new MMessageActV2.Args();
        a.targetPkgName = app.getPackageName();
        a.targetClassName = entry.getName();
        a.bundle = b;
        assertTrue(MMessageActV2.send(app, a));
        Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup();
        idle();
    }

    /** WeChat's answer handed straight to the entry activity's onResp. */
    void deliver(BaseResp resp) {
        // Pay responses go to WXPayEntryActivity; every other response goes to WXEntryActivity.
        Class<? extends Activity> type = resp instanceof PayResp ? WXPayEntryActivity.class : WXEntryActivity.class;
        Activity entry = Robolectric.buildActivity(type).setup().get();
        ((IWXAPIEventHandler) entry).onResp(resp);
        // Each entry activity must finish itself after passing on the response.
        assertTrue(entry.isFinishing());
        idle();
    }

    static void idle() {
        // Runs every task posted to the main looper, which is where answers and timers land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the token exchange's thread to answer through the UI thread. */
    static List<Object> await(Answer answer) throws InterruptedException {
        // Polls for up to 20 seconds, idling the looper each time, because the exchange thread
        // posts its answer to the main thread and it only runs when the looper is idled.
        long end = System.currentTimeMillis() + 20000;
        while (answer.values.isEmpty() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        return answer.values;
    }

    static Map<String, Object> status(boolean pending, boolean received) {
        // Map.of builds a map that compares equal to the handler's status map with the same two
        // Boolean entries.
        return Map.of("pending", pending, "callbackReceived", received);
    }

    static String payResult(Answer answer) {
        Map<?, ?> m = (Map<?, ?>) answer.values.get(0);
        // Formats as count:status/code/message and drops the message for "unknown". For example, a
        // single answer with failed, -1 and "boom" becomes "1:failed/-1/boom". The leading count
        // catches a second answer.
        return answer.values.size() + ":" + m.get("status") + "/" + m.get("code") + "/" + (m.get("status").equals("unknown") ? "" : m.get("message"));
    }

    @Test
    public void withoutWeChatBothJobsAnswerNotInstalledAfterCheckingPaymentArguments() throws Exception {
        start(false);
        // Without WeChat installed, authorize fails at once and nothing is left pending, as the
        // status on the next line shows.
        assertEquals(Arrays.asList("error:wechat_not_installed"), call(AUTH, "authorize", null).values);
        assertEquals(Arrays.asList(status(false, false)), call(AUTH, "getAuthorizationStatus", null).values);
        assertEquals(Arrays.asList("error:wechat_not_installed"), call(PAY, "startPayment", payArgs("r1", "wx1")).values);
        // cancelPayment answers false when no payment with that id is waiting.
        assertEquals(Arrays.asList(false), call(PAY, "cancelPayment", Map.of("requestId", "r1")).values);

        // A non-map argument is rejected with an argument error even without WeChat, so the
        // argument checks run before the installed check.
        assertEquals(Arrays.asList("error:invalid_payment_arguments"), call(PAY, "startPayment", "r1").values);
        Map<String, Object> args = payArgs("r1", "wx1");
        args.put("appId", "wx-other");
        assertEquals(Arrays.asList("error:invalid_wechat_app_id"), call(PAY, "startPayment", args).values);
        for (String key : new String[] {"partnerId", "prepayId", "packageValue", "nonce", "timestamp", "signature"}) {
            args = payArgs("r1", "wx1");
            // A single space counts as missing for every required field.
            args.put(key, " ");
            assertEquals(key, Arrays.asList("error:incomplete_payment_arguments"), call(PAY, "startPayment", args).values);
        }
    }

    @Test
    public void loginThroughWeChatExchangesTheCodeForTokens() throws Exception {
        start(true);
        serve();
        Answer answer = new Answer();
        activity.getMessenger().invoke(AUTH, "authorize", null, answer);
        SendAuth.Req req = new SendAuth.Req(sent());
        assertEquals("snsapi_userinfo", req.scope);
        // A second authorize is refused while the first is pending, and the first one keeps
        // waiting.
        assertEquals(Arrays.asList("error:wechat_auth_busy"), call(AUTH, "authorize", null).values);
        assertEquals(Arrays.asList(status(true, false)), call(AUTH, "getAuthorizationStatus", null).values);

        deliverThroughSdk(authResp(0, "good-code", req.state), WXEntryActivity.class);
        // expires_in has to come back as the Integer 7200 for Map equality to hold.
        assertEquals(Arrays.asList(Map.of("status", "authorized", "authResult",
                Map.of("access_token", "token-for-good-code", "openid", "o1", "expires_in", 7200))), await(answer));
        // Exactly one exchange ran, sending appid, secret, code and grant_type in that order.
        assertEquals(Arrays.asList("appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=good-code&grant_type=authorization_code"), queries);
        // After a completed login nothing is pending, and callbackReceived stays true.
        assertEquals(Arrays.asList(status(false, true)), call(AUTH, "getAuthorizationStatus", null).values);
        // Each request carries a fresh state.
        assertNotEquals(req.state, authorizeAndGetState(new Answer()));
    }

    @Test
    public void loginAnswersFailuresCancellationAndTimeout() throws Exception {
        start(true);
        serve();
        Answer answer = new Answer();
        String state = authorizeAndGetState(answer);
        // A response whose state does not match the pending request is ignored, so the login stays
        // pending and no exchange starts.
        deliver(authResp(0, "good-code", "another-state"));
        assertEquals(Arrays.asList(status(true, false)), call(AUTH, "getAuthorizationStatus", null).values);
        deliver(authResp(0, "bad-code", state));
        // bad-code gets the errcode body with status 200, and that is enough to fail the exchange.
        assertEquals(Arrays.asList("error:wechat_credential_exchange_failed"), await(answer));
        answer = new Answer();
        deliver(authResp(0, "server-error", authorizeAndGetState(answer)));
        assertEquals(Arrays.asList("error:wechat_credential_exchange_failed"), await(answer));
        // The answer for another state reached no exchange.
        assertEquals(2, queries.size());

        // errCode -2, -4 and -1 map to cancelled, denied and failed. These answers arrive during
        // deliver itself, without an exchange.
        int[] codes = {-2, -4, -1};
        String[] errors = {"error:wechat_auth_cancelled", "error:wechat_auth_denied", "error:wechat_auth_failed"};
        for (int i = 0; i < codes.length; i++) {
            answer = new Answer();
            deliver(authResp(codes[i], null, authorizeAndGetState(answer)));
            assertEquals(Arrays.asList(errors[i]), answer.values);
        }

        answer = new Answer();
        authorizeAndGetState(answer);
        // cancelAuthorization answers success(null) and ends the pending authorize with
        // "wechat_auth_cancelled".
        assertEquals(Collections.singletonList(null), call(AUTH, "cancelAuthorization", null).values);
        assertEquals(Arrays.asList("error:wechat_auth_cancelled"), answer.values);
        assertEquals(Arrays.asList(status(false, false)), call(AUTH, "getAuthorizationStatus", null).values);

        answer = new Answer();
        authorizeAndGetState(answer);
        // The login timeout is 120 seconds: nothing happens at 119 seconds, and the timeout answer
        // comes after one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(answer.values.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("error:wechat_auth_timeout"), answer.values);

        // Once WeChat has answered, the timeout leaves the caller to the token exchange.
        answer = new Answer();
        state = authorizeAndGetState(answer);
        // 115 plus 5 seconds reaches the 120-second mark after WeChat has answered. No timeout
        // answer is given then, and the exchange, still blocked on slowReply, answers alone once
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(115));
        deliver(authResp(0, "slow-code", state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(answer.values.isEmpty());
        slowReply.release();
        assertEquals(Arrays.asList("error:wechat_credential_exchange_failed"), await(answer));
    }

    @Test
    public void payThroughWeChatCompletesThePendingPayment() throws Exception {
        start(true);
        // startPayment gives no answer until WeChat responds or the payment ends some other way.
        Answer answer = call(PAY, "startPayment", payArgs("r1", "wx-prepay-1"));
        assertTrue(answer.values.isEmpty());
        PayReq req = new PayReq();
        req.fromBundle(sent());
        // Argument to request field mapping: nonce becomes nonceStr, timestamp becomes timeStamp,
        // signature becomes sign, and requestId becomes extData.
        assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID", "1900000109", "wx-prepay-1", "Sign=WXPay", "n1", "1700000000", "sig", "r1"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign, req.extData));
        // Only one payment may wait at a time.
        assertEquals(Arrays.asList("error:payment_busy"), call(PAY, "startPayment", payArgs("r2", "wx-prepay-2")).values);

        deliverThroughSdk(payResp(0, null, "r1", "wx-prepay-1"), WXPayEntryActivity.class);
        // With a null errStr the answer's message is an empty string; a missing key would print
        // "null" instead.
        assertEquals("1:completed/0/", payResult(answer));
        // Once completed, the payment is no longer waiting, so cancelling it finds nothing.
        assertEquals(Arrays.asList(false), call(PAY, "cancelPayment", Map.of("requestId", "r1")).values);
    }

    @Test
    public void payAnswersMatchByIdAndUnansweredPaymentsEndUnknown() throws Exception {
        start(true);
        Answer answer = call(PAY, "startPayment", payArgs("r1", "wx-prepay-1"));
        // Drains the pay request intent; its contents are not checked here.
        sent();
        // Three responses that must not match: a different extData, empty extData and empty
        // prepayId, and the right extData with a different prepayId.
        deliver(payResp(0, null, "r2", ""));
        deliver(payResp(0, null, "", ""));
        deliver(payResp(0, null, "r1", "wx-prepay-other"));
        assertTrue(answer.values.isEmpty());
        // With empty extData, a matching prepayId alone is enough to complete the waiting payment.
        deliver(payResp(-2, null, "", "wx-prepay-1"));
        assertEquals("1:cancelled/-2/", payResult(answer));

        answer = call(PAY, "startPayment", payArgs("r3", "wx-prepay-3"));
        deliver(payResp(-1, "boom", "r3", "wx-prepay-3"));
        assertEquals("1:failed/-1/boom", payResult(answer));

        // A blank requestId falls back to the prepayId.
        answer = call(PAY, "startPayment", payArgs(" ", "wx-prepay-4"));
        // With a blank requestId the id becomes the prepayId, so cancelling "r4" finds nothing and
        // cancelling "wx-prepay-4" ends the payment as unknown with code 0.
        assertEquals(Arrays.asList(false), call(PAY, "cancelPayment", Map.of("requestId", "r4")).values);
        assertEquals(Arrays.asList(true), call(PAY, "cancelPayment", Map.of("requestId", "wx-prepay-4")).values);
        assertEquals("1:unknown/0/", payResult(answer));

        answer = call(PAY, "startPayment", payArgs("r5", "wx-prepay-5"));
        // The payment timeout is 180 seconds and ends the payment as unknown with code 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(answer.values.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1:unknown/0/", payResult(answer));

        // Closing the app answers whatever still waits.
        answer = call(PAY, "startPayment", payArgs("r6", "wx-prepay-6"));
        Answer login = call(AUTH, "authorize", null);
        // Destroying the activity answers both the waiting payment and the pending login with
        // their "activity_closed" errors.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("error:payment_activity_closed"), answer.values);
        assertEquals(Arrays.asList("error:wechat_auth_activity_closed"), login.values);
    }
}
