package io.dcloud.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Lifetime-plan offer shown when the membership screen is closed: welfare_dialog_pay and
 * welfare_dialog_close.
 */
public class VipWelfareDialog extends ClickDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateWithButtons(inflater, container, R.layout.dialog_vip_welfare, R.id.welfare_dialog_pay, R.id.welfare_dialog_close);
    }
}
