/*
 * Wires the list screen's close button. It is shown only when the owning ListTranFragment is in
 * modal dialog mode, and a tap dismisses that fragment. attachViews must run before initControls,
 * which uses the button found there.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.blogspot.dordenix.okmoney.R;

public class Controls {

    final ListTranFragment parent;

    Button closeDlgBtn;

    public Controls(ListTranFragment parent) {
        this.parent = parent;
    }

    void attachViews(@NonNull View rootView) {
        closeDlgBtn = (Button) rootView.findViewById(R.id.btnCloseDlg);
    }

    void initControls() {
        closeDlgBtn.setVisibility(parent.modalDialogMode ? View.VISIBLE : View.GONE);
        closeDlgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.dismiss();
            }
        });
    }

    void syncDataToView() {
        // nothing to sync, all controls are set up in initControls()
    }
}
