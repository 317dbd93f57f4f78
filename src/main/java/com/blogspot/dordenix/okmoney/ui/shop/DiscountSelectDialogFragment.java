/*
 * Shows a dialog with one numeric field, prefilled with a starting value, and passes an accepted
 * number to a listener. Callers set the listener and the starting value through the two setters
 * before the dialog is created, because onCreateDialog reads both fields when it builds the view
 * and the OK handler. Input outside the allowed range, or input that cannot be parsed as a number,
 * only shows a toast and calls nothing.
 */
package com.blogspot.dordenix.okmoney.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.blogspot.dordenix.okmoney.R;

public class DiscountSelectDialogFragment extends DialogFragment {

    public interface NumberSelectedListener {
        void onNumberSelected(double number);
    }

    /**
     * Called from the OK handler with the accepted value, without a null check, so it has to be
     * set before the user can press OK.
     */
    NumberSelectedListener numberSelectedListener = null;
    /**
     * Used both as the text shown when the dialog opens and as the base of the accepted range in
     * the OK handler.
     */
    double initialSelectedValue =0;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.shop_discount_dlg_ttl);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_discount_selection, null);
        final EditText editText = view.findViewById(R.id.num_select);

        editText.setText(String.valueOf(initialSelectedValue));
        editText.selectAll();   // it's more convenient for user to have all text selected
        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    double val = Double.valueOf(editText.getText().toString());
                    // Accepts only values from half to one and a half times the starting value,
                    // and never below 0.10. With a starting value of 10, an input of 4.9 or 15.1
                    // is rejected, while anything from 5 to 15 is passed on.
                    if (val < 0.10 || val < initialSelectedValue/2 || val > initialSelectedValue*1.5) {
                        Toast.makeText(getActivity(), R.string.shop_wrong_price, Toast.LENGTH_LONG).show();
                    } else {
                        numberSelectedListener.onNumberSelected(val);
                    }
                } catch (NumberFormatException e) {
                    // Empty text or text that is not a number ends here instead of reaching the
                    // listener.
                    Toast.makeText(getActivity(), R.string.shop_wrong_price, Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        Window wnd = dialog.getWindow();
        if (wnd!=null) {
            // ask the system to show keyboard for this window
            wnd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    public void setNumberSelectedListener(NumberSelectedListener listener) {
        numberSelectedListener = listener;
    }

    public void setInitialSelectedValue(double initialSelectedValue) {
        this.initialSelectedValue = initialSelectedValue;
    }
}
