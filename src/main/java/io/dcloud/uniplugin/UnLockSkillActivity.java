/*
 * Shows one lifetime all-subject VIP offer priced from the first entry of the inherited vipItems
 * list, and reports the user's choices to the JS side as event objects. The back icon opens a
 * retention dialog whose buttons route into the same onClick, so pay and leave choices from both
 * the page and the dialog go through one handler. Only the dialog's leave button finishes the
 * activity.
 */
package io.dcloud.uniplugin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.dialog.GuideDialog;
import io.dcloud.util.Utils;
import io.dcloud.util.statusbarutils.StatusBarUtil;

import uni.dcloud.io.uniplugin_module.R;

public class UnLockSkillActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setLightStatusBar(this,true,true);
        setContentView(R.layout.activity_unlock_skill);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivPay).setOnClickListener(this);
        findViewById(R.id.tvProtocol).setOnClickListener(this);
        tvPrice = findViewById(R.id.tvPrice);

        // Assumes vipItems is non-empty and its first entry is a JSONObject; e.g. a price of "98"
        // yields "98元/全科永久VIP".
        String title = ((JSONObject) vipItems.get(0)).getString("price") + "元/全科永久VIP";
        tvPrice.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            showGuideDialog();
        }  else if (id == R.id.tvProtocol) {
            Utils.goServerVip(this);
        } else if (id == R.id.ivPay) {
            jsCallback("unlock_answer_pay_page",1);
        } else if (id == R.id.guide_dialog_pay) {//挽留弹窗-立即解锁
            jsCallback("unlock_answer_pay_retention",1);
        } else if (id == R.id.guide_dialog_close) {//挽留弹窗-残忍离开
            // Action -1 marks leaving and 1 marks choosing to pay; the event is sent before
            // finish() closes the page.
            jsCallback("unlock_answer_pay_retention",-1);
            finish();
        }
    }

    /**
     * 返回数据给js
     * @param eventId 事件id
     * @param action 对应动作
     */
    private void jsCallback(String eventId,int action) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event_id", eventId);
        jsonObject.put("action",action);
        // Every event carries the first item as its data, whichever button sent it.
        Object vipItem = vipItems.get(0);
        jsonObject.put("data",vipItem);
        jsCallback(jsonObject);
    }

    private void showGuideDialog() {
        GuideDialog guideDialog = new GuideDialog();
        guideDialog.setPrice(((JSONObject) vipItems.get(0)).getString("price"));
        // The activity itself listens, so the dialog's button ids land in onClick above.
        guideDialog.setClickListener(this);
        guideDialog.setCancelable(false);
        guideDialog.show(getSupportFragmentManager(), "guideDialog");
    }

}
