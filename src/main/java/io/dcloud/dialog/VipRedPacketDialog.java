package io.dcloud.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Last retention dialog of the membership screen. Hands the red_dialog_close click to the
 * listener after dismissing itself.
 */
public class VipRedPacketDialog extends DialogFragment implements View.OnClickListener {
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vip_red_packet, container, false);
        view.findViewById(R.id.red_dialog_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
