/*
 * Displays three VIP plan cards built from the inherited vipItems list, lets the user pick one,
 * and sends pay or dismissal events to the JS side as event_id/action/data objects. currentIndex
 * is the shared selection state: changeItem sets it, and setDataToView repaints every card, the
 * feature image and the bottom price bar from it, marking the picked card with the selected
 * backgrounds and colours. vipInfo, read from mOptions or later setData payloads, holds plan
 * expiry strings that switch the bottom bar to an expiry date and block buying a plan still
 * active. The hardware back key is swallowed, so leaving goes through a welfare dialog and then a
 * red-packet dialog, while a countdown started in onCreate updates four text views until
 * onDestroy.
 */
package io.dcloud.uniplugin;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.dialog.VipRedPacketDialog;
import io.dcloud.dialog.VipWelfareDialog;
import io.dcloud.util.Utils;
import io.dcloud.util.statusbarutils.StatusBarUtil;

import java.math.BigDecimal;

import uni.dcloud.io.uniplugin_module.R;

public class VipActivity extends BaseActivity implements View.OnClickListener{
    private View rlItem0;
    private View rlItem1;
    private View rlItem2;
    private View ivBottom0;
    private View ivBottom1;
    private View ivBottom2;
    private TextView tvDescribe0;
    private TextView tvDescribe1;
    private TextView tvDescribe2;
    private TextView tvTitle0;
    private TextView tvTitle1;
    private TextView tvTitle2;
    private TextView tvPriceLabel0;
    private TextView tvPriceLabel1;
    private TextView tvPriceLabel2;
    private TextView tvPrice0;
    private TextView tvPrice1;
    private TextView tvPrice2;
    private TextView tvUnit0;
    private TextView tvUnit1;
    private TextView tvUnit2;
    private TextView tvOldPrice0;
    private TextView tvOldPrice1;
    private TextView tvOldPrice2;
    private View ivDiscounts;
    private ImageView ivVipDesc;
    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvSecond;
    private TextView tvPrice;
    private JSONObject vipInfo;
    /**
     * Index into vipItems of the selected card, 0 to 2; the page opens on the first card.
     */
    private int currentIndex = 0;
    /**
     * Counts down from 166050000 ms in 1 s ticks, so the first display is 1 day 22:07:30; nothing
     * happens when it ends.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(166050000L, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Peels whole days, hours and minutes off the remainder in turn: 166050000 gives 1
            // day, leaving 79650000, which is 22 h, leaving 450000, which is 7 min, leaving 30000,
            // which is 30 s. The int constants fit in an int, and multiplying by the long day is
            // done in long.
            long day = millisUntilFinished / (1000 * 60 * 60 * 24);
            millisUntilFinished = millisUntilFinished - (1000 * 60 * 60 * 24 * day);
            long hour = millisUntilFinished / (1000 * 60 * 60);
            millisUntilFinished = millisUntilFinished - (1000 * 60 * 60 * hour);
            long minute = millisUntilFinished / (1000 * 60);
            millisUntilFinished = millisUntilFinished - (1000 * 60 * minute);
            long second = millisUntilFinished / 1000;

            tvDay.setText("距离活动结束" + day + "天");
            // Pads single digits with a leading zero, so 7 shows as "07".
            tvHour.setText((hour > 9 ? "" : "0") + hour);
            tvMinute.setText((minute > 9 ? "" : "0") + minute);
            tvSecond.setText((second > 9 ? "" : "0") + second);
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setLightStatusBar(this,true,true);
        setContentView(R.layout.activity_vip);
        // Views must be bound before setDataToView touches them.
        initView();
        setDataToView();
        countDownTimer.start();
    }

    @Override
    protected void initVipItems() {
        super.initVipItems();
        initVipInfo(mOptions);
    }

    @Override
    protected void setData(JSONObject data) {
        // On new data, refreshes vipInfo and repaints while keeping the current selection.
        super.setData(data);
        initVipInfo(data);
        setDataToView();
    }

    private void initVipInfo(JSONObject jsonObject) {
        // Without a vipInfo key the earlier vipInfo is kept, not cleared.
        if (jsonObject != null && jsonObject.containsKey("vipInfo")) {
            vipInfo = jsonObject.getJSONObject("vipInfo");
        }
    }

    private void setDataToView() {
        // With no items nothing is drawn; otherwise the loop below reads entries 0, 1 and 2, so it
        // expects at least three.
        if (vipItems == null || vipItems.size() < 1) {
            return;
        }
        // The discount badge shows only while the first card is selected.
        ivDiscounts.setVisibility(currentIndex == 0 ? View.VISIBLE : View.GONE);
        int iconRes = R.mipmap.icon_vip_1234;
        if (currentIndex == 1) {
            iconRes = R.mipmap.icon_vip_1;
        } else if (currentIndex == 2) {
            iconRes = R.mipmap.icon_vip_234;
        }
        ivVipDesc.setBackgroundResource(iconRes);
        // A card uses the selected background, white description and red price colour when its
        // index equals currentIndex, and the unselected ones otherwise.
        for (int i = 0; i < 3; i++) {
            JSONObject vipItem = vipItems.getJSONObject(i);
            if (i == 0) {
                rlItem0.setBackgroundResource(currentIndex == 0 ? R.mipmap.icon_vip_item_s : R.mipmap.icon_vip_item_n);
                ivBottom0.setBackgroundResource(currentIndex == 0 ? R.mipmap.icon_vip_bottom_s : R.mipmap.icon_vip_bottom_n);
                // The first card shows its price as a lifetime total, while its large price reads
                // a fixed 0.01 per day.
                tvDescribe0.setText(vipItem.getString("price") + "元/终身");
                tvDescribe0.setTextColor(getResources().getColor(currentIndex == 0 ? R.color.white : R.color.red_FF5346));
                tvTitle0.setText(vipItem.getString("title"));
                int color = getResources().getColor(currentIndex == 0 ? R.color.red_FB5105 : R.color.black_161B1D);
                tvPriceLabel0.setTextColor(color);
                tvPrice0.setText("0.01");
                tvPrice0.setTextColor(color);
                tvUnit0.setText("/天");
                tvUnit0.setTextColor(color);
                // oldPrice is divided as an int, so both 9900 and 9950 show 原价99; setFlags
                // replaces the paint flags with strike-through plus anti-aliasing.
                tvOldPrice0.setText("原价" + vipItem.getIntValue("oldPrice")/100);
                tvOldPrice0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else if (i == 1) {
                rlItem1.setBackgroundResource(currentIndex == 1 ? R.mipmap.icon_vip_item_s : R.mipmap.icon_vip_item_n);
                ivBottom1.setBackgroundResource(currentIndex == 1 ? R.mipmap.icon_vip_bottom_s : R.mipmap.icon_vip_bottom_n);
                // The other two cards show a per-day price from getDesc and a period unit from
                // getVipDayUnit.
                tvDescribe1.setText(getDesc(vipItem));
                tvDescribe1.setTextColor(getResources().getColor(currentIndex == 1 ? R.color.white : R.color.red_FF5346));
                tvTitle1.setText(vipItem.getString("title"));
                int color = getResources().getColor(currentIndex == 1 ? R.color.red_FB5105 : R.color.black_161B1D);
                tvPriceLabel1.setTextColor(color);
                tvPrice1.setText(vipItem.getString("price"));
                tvPrice1.setTextColor(color);
                tvUnit1.setText(getVipDayUnit(vipItem));
                tvUnit1.setTextColor(color);
                tvOldPrice1.setText("原价" + vipItem.getIntValue("oldPrice")/100);
                tvOldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else if (i == 2) {
                rlItem2.setBackgroundResource(currentIndex == 2 ? R.mipmap.icon_vip_item_s : R.mipmap.icon_vip_item_n);
                ivBottom2.setBackgroundResource(currentIndex == 2 ? R.mipmap.icon_vip_bottom_s : R.mipmap.icon_vip_bottom_n);
                tvDescribe2.setText(getDesc(vipItem));
                tvDescribe2.setTextColor(getResources().getColor(currentIndex == 2 ? R.color.white : R.color.red_FF5346));
                tvTitle2.setText(vipItem.getString("title"));
                int color = getResources().getColor(currentIndex == 2 ? R.color.red_FB5105 : R.color.black_161B1D);
                tvPriceLabel2.setTextColor(color);
                tvPrice2.setText(vipItem.getString("price"));
                tvPrice2.setTextColor(color);
                tvUnit2.setText(getVipDayUnit(vipItem));
                tvUnit2.setTextColor(color);
                tvOldPrice2.setText("原价" + vipItem.getIntValue("oldPrice")/100);
                tvOldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }

        JSONObject vipItem = vipItems.getJSONObject(currentIndex);
        // If the selected plan is already held, the bar shows its expiry instead of a price: card
        // 1 checks vipEndAt1 and card 2 checks vipEndAt2 to vipEndAt4, while card 0 always shows
        // its title and price.
        if (currentIndex == 1 && isVip1(vipInfo)) {
            tvPrice.setText(vipInfo.getString("vipEndAt1") + "到期");
        } else if (currentIndex == 2 && isVip234(vipInfo)) {
            tvPrice.setText(vipInfo.getString("vipEndAt2") + "到期");
        } else {
            tvPrice.setText(vipItem.getString("title") + "  ¥" + vipItem.getString("price"));
        }
    }

    /**
     * True only when vipInfo has a non-empty vipEndAt1.
     */
    private boolean isVip1(JSONObject vipInfo) {
        if (vipInfo == null || !vipInfo.containsKey("vipEndAt1") || TextUtils.isEmpty(vipInfo.getString("vipEndAt1"))) {
            return false;
        }
        return true;
    }

    private boolean isVip234(JSONObject vipInfo) {
        if (vipInfo != null) {
            // All three of vipEndAt2, vipEndAt3 and vipEndAt4 must be non-empty.
            return vipInfo.containsKey("vipEndAt2") && !TextUtils.isEmpty(vipInfo.getString("vipEndAt2")) && vipInfo.containsKey("vipEndAt3") && !TextUtils.isEmpty(vipInfo.getString("vipEndAt3")) && vipInfo.containsKey("vipEndAt4") && !TextUtils.isEmpty(vipInfo.getString("vipEndAt4"));
        }
        // Reached only with a null vipInfo, so it yields false.
        return vipInfo != null && vipInfo.containsKey("vipEndAt2") && !TextUtils.isEmpty(vipInfo.getString("vipEndAt2"));
    }

    /**
     * Builds the period text, where vipDayUnit "1" means months and any other value means days;
     * e.g. count "3" with unit "1" gives "/3个月". vipDayUnit must be present, or equals throws.
     */
    private String getVipDayUnit(JSONObject vipItem) {
        String unit = "/";
        String vipDayCount = vipItem.getString("vipDayCount");
        String vipDayUnit = vipItem.getString("vipDayUnit");
        unit += vipDayCount + (vipDayUnit.equals("1")?"个月" :"天");
        return unit;
    }

    /**
     * Per-day price rounded half-up to two places, with a month counted as 30 days: price 30 over
     * 3 months is 30/90 = 0.333…, giving "0.33元/天". doubleValue drops trailing zeros, so 0.50
     * prints as 0.5. A zero day count makes the float quotient infinite, which BigDecimal rejects
     * with an exception.
     */
    private String getDesc(JSONObject vipItem) {
        int price = vipItem.getIntValue("price");
        int vipDayCount = vipItem.getIntValue("vipDayCount");
        int totalDay = vipItem.getString("vipDayUnit").equals("1") ? vipDayCount * 30 : vipDayCount;
        return (new BigDecimal((float) price / totalDay)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元/天";
    }


    /**
     * Binds every view field and registers this activity as listener for the three cards and the
     * close, pay and protocol buttons.
     */
    private void initView() {
        rlItem0 = findViewById(R.id.rlItem0);
        rlItem0.setOnClickListener(this);
        rlItem1 = findViewById(R.id.rlItem1);
        rlItem1.setOnClickListener(this);
        rlItem2 = findViewById(R.id.rlItem2);
        rlItem2.setOnClickListener(this);
        ivBottom0 = findViewById(R.id.ivBottom0);
        ivBottom1 = findViewById(R.id.ivBottom1);
        ivBottom2 = findViewById(R.id.ivBottom2);
        tvDescribe0 = findViewById(R.id.tvDescribe0);
        tvDescribe1 = findViewById(R.id.tvDescribe1);
        tvDescribe2 = findViewById(R.id.tvDescribe2);
        tvTitle0 = findViewById(R.id.tvTitle0);
        tvTitle1 = findViewById(R.id.tvTitle1);
        tvTitle2 = findViewById(R.id.tvTitle2);
        tvPriceLabel0 = findViewById(R.id.tvPriceLabel0);
        tvPriceLabel1 = findViewById(R.id.tvPriceLabel1);
        tvPriceLabel2 = findViewById(R.id.tvPriceLabel2);
        tvPrice0 = findViewById(R.id.tvPrice0);
        tvPrice1 = findViewById(R.id.tvPrice1);
        tvPrice2 = findViewById(R.id.tvPrice2);
        tvUnit0 = findViewById(R.id.tvUnit0);
        tvUnit1 = findViewById(R.id.tvUnit1);
        tvUnit2 = findViewById(R.id.tvUnit2);
        tvOldPrice0 = findViewById(R.id.tvOldPrice0);
        tvOldPrice1 = findViewById(R.id.tvOldPrice1);
        tvOldPrice2 = findViewById(R.id.tvOldPrice2);
        ivDiscounts = findViewById(R.id.ivDiscounts);
        ivVipDesc = findViewById(R.id.ivVipDesc);
        tvDay = findViewById(R.id.tvDay);
        tvHour = findViewById(R.id.tvHour);
        tvMinute = findViewById(R.id.tvMinute);
        tvSecond = findViewById(R.id.tvSecond);
        tvPrice = findViewById(R.id.tvPrice);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.llPay).setOnClickListener(this);
        findViewById(R.id.tvProtocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without items there is nothing to show or pay for, so any click closes the page.
        if (vipItems == null || vipItems.size() < 1) {
            finish();
            return;
        }

        int id = v.getId();
        if (id == R.id.rlItem0) {
            changeItem(0);
        } else  if (id == R.id.rlItem1) {
            changeItem(1);
        }  else if (id == R.id.rlItem2) {
            changeItem(2);
        } else if (id == R.id.ivClose) {
            // Close starts the exit chain: welfare dialog, then red-packet dialog, then finish.
            showVipWelfareDialog();
        } else if (id == R.id.welfare_dialog_close) {//关闭全科福利弹窗，弹到关闭红包弹窗
            showVipRedPacketDialog();
        } else if(id == R.id.red_dialog_close) {//关闭红包弹窗,finish当前页面
            finish();
            // finish() only schedules teardown, so the callback still runs after it.
            jsCallback(-1, "red_packet_retention_dialog", null);
        } else if (id == R.id.llPay) {
            // Buying a plan that is still active is refused with a toast and no event is sent.
            if ((currentIndex == 1 && isVip1(vipInfo)) || (currentIndex == 2 && isVip234(vipInfo))) {
                Toast.makeText(this, "vip还未到期，请到期后再购买！！！", Toast.LENGTH_LONG).show();
                return;
            }
            jsCallback(1, "common_pay_page", vipItems.get(currentIndex));
        } else if (id == R.id.welfare_dialog_pay) {//全科弹窗--去支付
            // The welfare dialog always buys the first plan.
            jsCallback(1, "limited_lifetime_pay_dialog", vipItems.get(0));
        } else if (id == R.id.tvProtocol) {
            //协议页面
            Utils.goServerVip(this);
        }
    }

    /**
     * Wraps action (1 pay, -1 leave), event id and plan data for the inherited jsCallback; data
     * may be null.
     */
    private void jsCallback(int action, String eventId, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event_id", eventId);
        jsonObject.put("action",action);
        jsonObject.put("data",data);
        jsCallback(jsonObject);
    }

    private void showVipWelfareDialog() {
        VipWelfareDialog vipWelfareDialog = new VipWelfareDialog();
        // Dialog buttons report to this activity's onClick, where their ids drive the exit chain.
        vipWelfareDialog.setClickListener(this);
        vipWelfareDialog.setCancelable(false);
        vipWelfareDialog.show(getSupportFragmentManager(), "vipWelfareDialog");
    }

    private void showVipRedPacketDialog() {
        VipRedPacketDialog vipRedPacketDialog = new VipRedPacketDialog();
        vipRedPacketDialog.setClickListener(this);
        vipRedPacketDialog.setCancelable(false);
        vipRedPacketDialog.show(getSupportFragmentManager(), "vipRedPacketDialog");
    }


    /**
     * The only place the selection changes; repaints everything from the new index.
     */
    private void changeItem(int index) {
        currentIndex = index;
        setDataToView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to the views of a destroyed activity, and the null
        // check lets a repeated call pass.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the page can only be left through the close button's dialog
        // chain; other keys return false without calling the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }
}
