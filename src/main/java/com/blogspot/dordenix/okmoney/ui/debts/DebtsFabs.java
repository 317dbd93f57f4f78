/*
 * Manages the floating action button of DebtsFragment. init looks up the fab in the parent's
 * rootView, so it must run after the layout is inflated. It must also run before animateShow,
 * animateHide or isHidden, which use the objects init creates. A click on the fab opens the
 * add-debtor dialog after a short delay.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.fab.FabShowHideAnimator;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;

/**
 * {@link DebtsFabs} is a {@link DebtsFragment} fab button manager class.
 */
public class DebtsFabs {

    final DebtsFragment parent;

    AnimatedFab fab = null;
    FabShowHideAnimator showHideAnimator;

    public DebtsFabs(DebtsFragment parent) {
        this.parent = parent;
    }

    void init() {
        fab = new AnimatedFab();
        fab.init(parent.rootView, R.id.fab, R.anim.utilslib_zoom_in_out);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                addDebtor();
            }
        });
        showHideAnimator = new FabShowHideAnimator(fab);
    }

    void addDebtor() {
        // The dialog is created and shown from a runnable posted on the root view, 200 ms after
        // the click.
        parent.rootView.postDelayed(new Runnable() {
            @Override public void run() {
                DialogFragment addDebtorFragment = new AddDebtorFragment();
                Bundle params = new Bundle();
                // The ADD start intention is the dialog's only argument.
                params.putSerializable(
                        AddDebtorFragment.PARAM_RUN_INTENTION,
                        AddDebtorFragment.StartIntention.ADD
                );
                addDebtorFragment.setArguments(params);
                addDebtorFragment.show(parent.getFragmentManager(), AddDebtorFragment.class.getName());
            }
        }, 200);
    }

    void animateShow() {
        showHideAnimator.animateShow();
    }

    void animateHide() {
        showHideAnimator.animateHide();
    }

    /**
     * Hidden means the fab is not visible; callers check this so they don't restart a show or hide
     * animation that is already in that state.
     */
    boolean isHidden() {
        return !fab.isVisible();
    }

}
