package io.dcloud.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Lifetime-plan offer shown when the membership screen is closed. Hands welfare_dialog_pay and
 * welfare_dialog_close clicks to the listener after dismissing itself.
 */
public class VipWelfareDialog extends DialogFragment implements View.OnClickListener {
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vip_welfare, container, false);
        view.findViewById(R.id.welfare_dialog_pay).setOnClickListener(this);
        view.findViewById(R.id.welfare_dialog_close).setOnClickListener(this);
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
