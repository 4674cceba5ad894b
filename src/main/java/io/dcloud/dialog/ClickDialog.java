package io.dcloud.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Shared part of the screens' dialogs: each inflates its layout and hands its buttons' clicks to
 * the listener after dismissing itself.
 */
public abstract class ClickDialog extends DialogFragment implements View.OnClickListener {
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected final View inflateWithButtons(LayoutInflater inflater, ViewGroup container, int layout, int... buttons) {
        View view = inflater.inflate(layout, container, false);
        for (int button : buttons) {
            view.findViewById(button).setOnClickListener(this);
        }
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
