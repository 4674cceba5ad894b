/*
 * Inflates dialog_vip_red_packet and registers only red_dialog_close, so that button's click
 * dismisses the dialog before ClickDialog hands it to the listener.
 */
package io.dcloud.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Last retention dialog of the membership screen: red_dialog_close.
 */
public class VipRedPacketDialog extends ClickDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateWithButtons(inflater, container, R.layout.dialog_vip_red_packet, R.id.red_dialog_close);
    }
}
