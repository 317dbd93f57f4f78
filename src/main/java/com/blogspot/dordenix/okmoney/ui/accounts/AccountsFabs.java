/*
 * Owns the accounts screen's floating action button. init builds it on the parent's inflated
 * rootView and attaches a show/hide animator, and a click opens the add-account dialog in ADD
 * mode. init must run before any other method, because each of them dereferences fab or
 * showHideAnimator.
 */
package com.blogspot.dordenix.okmoney.ui.accounts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.fab.FabShowHideAnimator;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;

public class AccountsFabs {

    final AccountsFragment parent;
    AnimatedFab fab = null;
    FabShowHideAnimator showHideAnimator;

    public AccountsFabs(AccountsFragment parent) {
        this.parent = parent;
    }

    void init(){
        fab = new AnimatedFab();
        fab.init(parent.rootView, R.id.fab, R.anim.rotate_90_zoom_in_out);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAccount();
            }
        });

        showHideAnimator = new FabShowHideAnimator(fab);
    }

    /**
     * The dialog is posted to rootView's queue with a 175 ms delay and is shown through the
     * parent's fragment manager when that delay ends.
     */
    void addAccount(){
        long delay = 175L;
        parent.rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogFragment addAccountFragment = new AddAccountFragment();
                Bundle params = new Bundle();
                params.putSerializable(AddAccountFragment.PARAM_RUN_INTENTION, AddAccountFragment.StartIntention.ADD);
                addAccountFragment.setArguments(params);
                addAccountFragment.show(parent.getFragmentManager(), AddAccountFragment.class.getName());
            }
        }, delay);
    }

    void animateShow(){
        showHideAnimator.animateShow();
    }

    void animateHide(){
        showHideAnimator.animateHide();
    }

    boolean isHidden(){
        return !fab.isVisible();
    }
}
