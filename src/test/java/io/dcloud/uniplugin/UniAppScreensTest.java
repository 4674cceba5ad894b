/*
 * Opens the VIP, unlock and web view screens under Robolectric with JSON options and checks what
 * they show and send. Options go in as JSON in BaseActivity.EXTRA_OPTIONS, and every event a
 * screen sends is captured through BaseActivity's static JS callback. Helpers click views and
 * dialog buttons, then idle the main looper so posted work runs before the checks. Card selection,
 * the countdown, membership refusal, the retention dialogs and refreshing through a new intent are
 * all checked from the screens' views, toasts and captured events.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.dialog.GuideDialog;
import io.dcloud.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class UniAppScreensTest {
    /**
     * Three cards, written with single quotes that json() turns into double quotes. oldPrice is
     * shown divided by 100 and truncated: 19950 becomes 199 and 12800 becomes 128. The daily price
     * is rounded to two places: 30 / (3 × 30) = 0.333 gives 0.33, and 50 / 180 = 0.278 gives 0.28.
     */
    private static final String ITEMS = "'vipItems':[{'title':'全科终身VIP','price':'68','oldPrice':19950},"
            + "{'title':'科目一VIP','price':'30','oldPrice':6800,'vipDayCount':3,'vipDayUnit':'1'},"
            + "{'title':'科目二三四VIP','price':'50','oldPrice':12800,'vipDayCount':180,'vipDayUnit':'0'}]";
    /**
     * Holds every event the screens send, in order; assertSent only looks at the last one.
     */
    private final List<JSONObject> sent = new ArrayList<>();

    @Before
    public void setUp() {
        // The callback is static, so tearDown clears it to keep one test's list from receiving
        // another test's events.
        BaseActivity.setJSCallback(data -> sent.add((JSONObject) data));
    }

    @After
    public void tearDown() {
        BaseActivity.setJSCallback(null);
    }

    /** Starts a screen the way the uni-app module does: options as JSON in the "options" extra. */
    private static <T extends Activity> T open(Class<T> type, String options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(BaseActivity.EXTRA_OPTIONS, json(options));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String json(String body) {
        // Every apostrophe becomes a double quote, so option text cannot contain one. For example,
        // "'a':1" becomes {"a":1}, and an empty body becomes {}.
        return ("{" + body + "}").replace('\'', '"');
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Compares the resource id the background drawable was created from, which lets checks
        // name R.mipmap entries directly.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void clickInDialog(FragmentActivity a, String tag, int id) {
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The dialog must be showing before the click, and its fragment must be gone once the
        // click has been processed.
        assertTrue(dialog.getDialog().isShowing());
        dialog.requireView().findViewById(id).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSent(String eventId, int action, Object data) {
        JSONObject event = sent.get(sent.size() - 1);
        assertEquals(eventId, event.getString("event_id"));
        assertEquals(action, event.getIntValue("action"));
        assertEquals(data, event.get("data"));
    }

    @Test
    public void vipScreenOpensWithOptions() {
        VipActivity a = open(VipActivity.class, ITEMS);
        assertEquals("全科终身VIP", text(a, R.id.tvTitle0));
        // The summary line joins the selected card's title and price.
        assertEquals("全科终身VIP  ¥68", text(a, R.id.tvPrice));
    }

    @Test
    public void unlockScreenOpensWithFirstItemPrice() {
        UnLockSkillActivity a = open(UnLockSkillActivity.class, ITEMS);
        assertEquals("68元/全科永久VIP", text(a, R.id.tvPrice));
    }

    @Test
    public void webViewShowsTitleLoadsUrlAndBackFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "会员服务协议").putExtra("url", Utils.VIP_AGREEMENT_URL);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("会员服务协议", text(a, R.id.tvTitle));
        assertEquals(Utils.VIP_AGREEMENT_URL, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        click(a, R.id.ivBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void vipCardsShowPricesAndTapSelects() {
        VipActivity a = open(VipActivity.class, ITEMS);
        // Card 0's price view shows "0.01", not the "68" from its options.
        assertEquals("0.01", text(a, R.id.tvPrice0));
        assertEquals("68元/终身", text(a, R.id.tvDescribe0));
        assertEquals("原价199", text(a, R.id.tvOldPrice0));
        assertEquals("0.33元/天", text(a, R.id.tvDescribe1));
        assertEquals("30", text(a, R.id.tvPrice1));
        assertEquals("/3个月", text(a, R.id.tvUnit1));
        assertEquals("0.28元/天", text(a, R.id.tvDescribe2));
        assertEquals("/180天", text(a, R.id.tvUnit2));
        assertEquals("原价128", text(a, R.id.tvOldPrice2));
        assertSelected(a, 0);
        // Card 0 selected shows the all-subjects description image; card 1 switches it to its own
        // image.
        assertEquals(R.mipmap.icon_vip_1234, background(a, R.id.ivVipDesc));

        click(a, R.id.rlItem1);
        assertSelected(a, 1);
        assertEquals(View.GONE, a.findViewById(R.id.ivDiscounts).getVisibility());
        assertEquals(R.mipmap.icon_vip_1, background(a, R.id.ivVipDesc));
        assertEquals("科目一VIP  ¥30", text(a, R.id.tvPrice));
    }

    private static void assertSelected(Activity a, int index) {
        int[] items = {R.id.rlItem0, R.id.rlItem1, R.id.rlItem2};
        int[] bottoms = {R.id.ivBottom0, R.id.ivBottom1, R.id.ivBottom2};
        int[] prices = {R.id.tvPrice0, R.id.tvPrice1, R.id.tvPrice2};
        int[] describes = {R.id.tvDescribe0, R.id.tvDescribe1, R.id.tvDescribe2};
        for (int i = 0; i < 3; i++) {
            boolean on = i == index;
            assertEquals(on ? R.mipmap.icon_vip_item_s : R.mipmap.icon_vip_item_n, background(a, items[i]));
            assertEquals(on ? R.mipmap.icon_vip_bottom_s : R.mipmap.icon_vip_bottom_n, background(a, bottoms[i]));
            // ARGB colours: the selected card's price and description use one pair of colours,
            // every other card uses the other pair.
            assertEquals(on ? 0xFFFB5105 : 0xFF161B1D, ((TextView) a.findViewById(prices[i])).getCurrentTextColor());
            assertEquals(on ? 0xFFFFFFFF : 0xFFFF5346, ((TextView) a.findViewById(describes[i])).getCurrentTextColor());
        }
    }

    @Test
    public void vipCountdownTicksEverySecond() {
        VipActivity a = open(VipActivity.class, ITEMS);
        // The first countdown tick is posted to the looper, so the texts are only filled in after
        // this idle.
        idle();
        assertEquals("距离活动结束1天", text(a, R.id.tvDay));
        // The timer starts in onCreate and setup moves the clock a few ms on, so the first tick
        // shows 22:07:30 or, floored, 22:07:29.
        int first = shownSeconds(a);
        // 22:07:30 is 79650 seconds. The second accepted value allows for the clock having moved
        // past a whole second before the first tick.
        assertTrue(first == 22 * 3600 + 7 * 60 + 30 || first == 22 * 3600 + 7 * 60 + 29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Each tick takes off exactly one second. 07:30 or 07:29 minus 31 seconds leaves 06:59 or
        // 06:58, so the minute reads "06" either way.
        assertEquals(first - 31, shownSeconds(a));
        assertEquals("06", text(a, R.id.tvMinute));
    }

    private static int shownSeconds(Activity a) {
        return Integer.parseInt(text(a, R.id.tvHour)) * 3600 + Integer.parseInt(text(a, R.id.tvMinute)) * 60
                + Integer.parseInt(text(a, R.id.tvSecond));
    }

    @Test
    public void activeMembershipRefusesToBuyWhileOtherCardsPay() {
        VipActivity a = open(VipActivity.class, ITEMS + ",'vipInfo':{'vipEndAt1':'2026-03-31','vipEndAt2':'2026-06-30'}");
        click(a, R.id.rlItem1);
        // A card with an active membership shows its end date in the summary line instead of its
        // price.
        assertEquals("2026-03-31到期", text(a, R.id.tvPrice));
        click(a, R.id.llPay);
        assertEquals("vip还未到期，请到期后再购买！！！", ShadowToast.getTextOfLatestToast());
        // The refusal shows a toast and sends no event.
        assertTrue(sent.isEmpty());

        // Card 2 counts as active only with vipEndAt2, 3 and 4 all set.
        click(a, R.id.rlItem2);
        assertEquals("科目二三四VIP  ¥50", text(a, R.id.tvPrice));
        click(a, R.id.llPay);
        // Only vipEndAt2 is set, so card 2 is not active and paying sends its item with action 1.
        assertSent("common_pay_page", 1, a.vipItems.get(2));
    }

    @Test
    public void closeGoesThroughWelfareAndRedPacketDialogsAndBackIsSwallowed() {
        VipActivity a = open(VipActivity.class, ITEMS);
        // Back is consumed on key down and does not close the screen after key up either.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(a.isFinishing());

        click(a, R.id.rlItem2);
        click(a, R.id.ivClose);
        // The welfare dialog's pay button sends card 0's item, even though card 2 is selected.
        clickInDialog(a, "vipWelfareDialog", R.id.welfare_dialog_pay);
        assertSent("limited_lifetime_pay_dialog", 1, a.vipItems.get(0));

        click(a, R.id.ivClose);
        clickInDialog(a, "vipWelfareDialog", R.id.welfare_dialog_close);
        assertFalse(a.isFinishing());
        // Closing the welfare dialog opens the red packet dialog, and closing that one finishes
        // the screen with action -1 and null data.
        clickInDialog(a, "vipRedPacketDialog", R.id.red_dialog_close);
        assertTrue(a.isFinishing());
        assertSent("red_packet_retention_dialog", -1, null);
    }

    @Test
    public void protocolOpensAgreementAndSetDataRefreshes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)
                .putExtra(BaseActivity.EXTRA_OPTIONS, json(ITEMS));
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class, intent).setup();
        VipActivity a = controller.get();
        click(a, R.id.tvProtocol);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The protocol link opens WebViewActivity with the agreement URL.
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Utils.VIP_AGREEMENT_URL, next.getStringExtra("url"));

        click(a, R.id.rlItem1);
        // A new intent with changed options refreshes the screen in place and keeps card 1
        // selected, so its new end date replaces the price.
        controller.newIntent(new Intent(intent).putExtra(BaseActivity.EXTRA_OPTIONS,
                json(ITEMS.replace("'68'", "'58'") + ",'vipInfo':{'vipEndAt1':'2027-01-31'}")));
        assertEquals("58元/终身", text(a, R.id.tvDescribe0));
        assertEquals("2027-01-31到期", text(a, R.id.tvPrice));
    }

    @Test
    public void vipWithoutItemsFinishesOnAnyTap() {
        // The empty body gives "{}", meaning no cards, and any tap then finishes the screen
        // without sending anything.
        VipActivity a = open(VipActivity.class, "");
        click(a, R.id.llPay);
        assertTrue(a.isFinishing());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void unlockPaysAndBackOpensRetentionDialog() {
        UnLockSkillActivity a = open(UnLockSkillActivity.class, ITEMS);
        Object item = a.vipItems.get(0);
        click(a, R.id.ivPay);
        assertSent("unlock_answer_pay_page", 1, item);

        click(a, R.id.ivBack);
        GuideDialog guide = (GuideDialog) a.getSupportFragmentManager().findFragmentByTag("guideDialog");
        // The retention dialog's text uses the first card's price of 68.
        assertEquals("仅需68元，永久解锁全部科目", ((TextView) guide.requireView().findViewById(R.id.guide_dialog_price)).getText().toString());
        clickInDialog(a, "guideDialog", R.id.guide_dialog_pay);
        // Paying from the retention dialog sends the first item with action 1 and leaves the
        // screen open.
        assertSent("unlock_answer_pay_retention", 1, item);
        assertFalse(a.isFinishing());

        click(a, R.id.ivBack);
        clickInDialog(a, "guideDialog", R.id.guide_dialog_close);
        // Closing the retention dialog sends the same item with action -1 and finishes the screen.
        assertSent("unlock_answer_pay_retention", -1, item);
        assertTrue(a.isFinishing());
    }
}
