package io.dcloud.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Retention dialog of the unlock screen: shows the price, and hands guide_dialog_pay and
 * guide_dialog_close clicks to the listener after dismissing itself.
 */
public class GuideDialog extends DialogFragment implements View.OnClickListener {
    private String price;
    private View.OnClickListener clickListener;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guide, container, false);
        TextView tvPrice = view.findViewById(R.id.guide_dialog_price);
        tvPrice.setText(getString(R.string.guide_dialog_price, price));
        view.findViewById(R.id.guide_dialog_pay).setOnClickListener(this);
        view.findViewById(R.id.guide_dialog_close).setOnClickListener(this);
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
