/*
 * Inflates dialog_guide and formats the price set through setPrice into guide_dialog_price. Clicks
 * on the pay and close buttons dismiss the dialog and then go to the listener that ClickDialog
 * holds.
 */
package io.dcloud.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Retention dialog of the unlock screen: shows the price, with guide_dialog_pay and
 * guide_dialog_close.
 */
public class GuideDialog extends ClickDialog {
    private String price;

    /**
     * Call this before the view is created, because onCreateView writes the price text only once
     * and a later call does not change it.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateWithButtons(inflater, container, R.layout.dialog_guide, R.id.guide_dialog_pay, R.id.guide_dialog_close);
        TextView tvPrice = view.findViewById(R.id.guide_dialog_price);
        tvPrice.setText(getString(R.string.guide_dialog_price, price));
        return view;
    }
}
