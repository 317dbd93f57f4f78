/*
 * Shows a dialog listing the transactions chosen by a `LstTransaction` passed in the fragment
 * arguments, which callers build with `prepareParams`. `onCreateView` inflates the layout and
 * creates three helper objects (`Header`, `TrnList`, `Controls`), each holding this fragment as
 * its parent. It attaches the helpers to the root view and then, only when the arguments carry
 * data, initializes and fills them. The helpers reach the shared `data` field through the parent.
 * `trnCounter` counts data-refresh requests coming from the list adapter, and `onDismiss` notifies
 * the `DismissListener` only when that count is positive.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blogspot.dordenix.okmoney.R;

import java.io.Serializable;

public class ListTranFragment extends DialogFragment {
    /**
     * Bundle key under which `prepareParams` stores the serialized `LstTransaction` and
     * `setParams` reads it back.
     */
    public static final String PARAM_INITIAL_DATA = "INITIAL_DATA";
    /* Params */
    LstTransaction data;
    /* Views */
    CoordinatorLayout rootView;
    /* UI Controls */
    Header header;
    TrnList trnList;
    Controls controls;
    /* Internal variables */
    int trnCounter = 0;
    /**
     * Optional callback run on dismissal, and only after at least one refresh request was counted
     * in `trnCounter`.
     */
    DismissListener dismissListener;
    /**
     * True only when the arguments carried data; `onResume` then stretches the dialog window to
     * fill the screen.
     */
    boolean modalDialogMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_list_tran, container, false);
        // Reset on every view creation, so the dismiss notification reflects only refreshes made
        // while this view existed.
        trnCounter = 0;
        // Views must be attached before `initControls` and `syncDataToView`, because those work on
        // the views found here.
        attachViews();
        // With no arguments, or no value under the key, the helpers stay uninitialized and nothing
        // is loaded.
        if (setParams(getArguments())) {
            modalDialogMode = true;
            // initialize controls
            initControls();
            syncDataToView();
        } else {
            modalDialogMode = false;
        }
        return rootView;
    }


    public void initControls() {
        header.initControls();
        trnList.initControls();
        controls.initControls();
    }

    public void syncDataToView() {
        header.syncDataToView();
        trnList.syncDataToView();
        controls.syncDataToView();
    }

    /**
     * Returns true only when the bundle is non-null and holds a non-null value under
     * `PARAM_INITIAL_DATA`; the value is cast to `LstTransaction`, so any other `Serializable`
     * type raises `ClassCastException`.
     */
    public boolean setParams(@NonNull Bundle input) {
        boolean result = false;
        if (input != null) {
            Serializable transaction = input.getSerializable(PARAM_INITIAL_DATA);
            if (transaction != null) {
                data = (LstTransaction) transaction;
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // `trnCounter` is incremented by the adapter's refresh listener that `TrnList` installs,
        // so a dialog closed without any refresh stays silent.
        if (dismissListener != null && trnCounter > 0) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(modalDialogMode){
            expandToMaximumWidth();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and clears its data while the list view still exists.
        trnList.invalidate();
        super.onDestroyView();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Setting both `width` and `height` to `MATCH_PARENT` makes the dialog fill the window. The
     * cast back is valid because `getAttributes` returns a `WindowManager.LayoutParams`.
     */
    void expandToMaximumWidth() {
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    void attachViews() {
        header = new Header(this);
        trnList = new TrnList(this);
        controls = new Controls(this);

        header.attachViews(rootView);
        trnList.attachViews(rootView);
        controls.attachViews(rootView);
    }

    @NonNull
    public static Bundle prepareParams(@NonNull LstTransaction transaction) {
        Bundle result = new Bundle();
        result.putSerializable(PARAM_INITIAL_DATA, transaction);
        return result;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window wnd = dialog.getWindow();
        if (wnd != null) {
            // `requestFeature` has to run before the dialog content is set, which is why the title
            // bar is removed here rather than in `onCreateView`.
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public interface DismissListener {
        void onDismissed();
    }
}
