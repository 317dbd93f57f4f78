/*
 * Runs the new-transaction dialog, splitting its UI among Header, Display and KeyPad helpers that
 * share the NewTransaction held in data. onCreateView inflates the layout, builds and binds the
 * three helpers, and sets up voice input. It then applies the arguments made by prepareParams;
 * only when they carry initial data is the fragment marked modal, its controls initialized and the
 * view synced. A recognized voice transaction is merged into data and pushed back to the helpers
 * through syncDataToView. On dismiss, the listener is called only when trnCounter is above zero.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.add;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.ui.generic.tooltips.ToolTips;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;

import java.io.Serializable;

/**
 * A fragment representing a new transaction.
 */
public class NewTranFragment extends DialogFragment {

    /**
     * Bundle keys written by prepareParams and read back by setParams, so a key renamed in one
     * place must be renamed in the other.
     */
    public static final String PARAM_HEADER_TEXT = "HEADER_TEXT";
    public static final String PARAM_HEADER_TYPE = "HEADER_TYPE";
    public static final String PARAM_HEADER_IMAGE = "HEADER_IMAGE";
	public static final String PARAM_INITIAL_DATA = "INITIAL_DATA";
	public static final String PARAM_TEMP_TRN = "TEMP_TRN";
	public static final String PARAM_EDIT_MODE = "EDIT_MODE";
	public static final String PARAM_FIXED_ACC_CAT_PRJ = "FIXED_ACC_CAT_PRJ";
    public static final String PARAM_TRN_MODE = "TRN_MODE";

    /**
     * Values 1, 2 and 4 sit in separate bits, so they can be combined; for example FIXED_ACC |
     * FIXED_PRJ gives 5 and each flag stays testable on its own.
     */
    public static final int FIXED_NONE = 0; // both account, category and project selection are used
    public static final int FIXED_ACC = 1; // account selection is fixed (disabled)
    public static final int FIXED_CAT = 2; // category selection is fixed (disabled)
    public static final int FIXED_PRJ = 4; // project selection is fixed (disabled)

    /**
     * transaction mode defines what happens on transaction
     */
    public enum TransactionMode {
        DEBTOR, // transaction from debtor - owed money / receivables
        NORMAL
    }

    /**
     * the type of transaction header
     */
    public enum HeaderType {
        DATE_SELECT,
        SWIPE_TO_OPEN
    }

    /**
     * a listener which is notified on dismiss if at least one transaction was created
     */
    public interface DismissListener {
        public void onDismissed();
    }

    /**
     * a listener which is notified when user pushes the swipeToOpen button
     */
    public interface SwipeToOpenListener {
        public void onClickSwipeToOpenButton();
    }

    /**
     * Bit set of FIXED_* flags. setFixedCat overwrites it as a whole, and setParams replaces it
     * from the arguments, falling back to FIXED_NONE.
     */
    int fixedAccCatPrj = FIXED_NONE;

    CoordinatorLayout rootView;
    Header header;
    Display display;
    KeyPad keyPad;

    /**
     * True only when setParams found initial data. onResume reads it to decide whether to widen
     * the dialog window.
     */
    boolean modalDialogMode;

    SwipeToOpenListener swipeToOpenListener;

    NewTransaction data;
    boolean editMode;
    boolean temporaryTransaction;

    int trnCounter = 0; // how many transactions this fragment has created (used for dismiss listener)

    DismissListener dismissListener;

	ToolTips toolTips;

    /**
     * Created in onCreateView and invalidated and cleared in onDestroyView, so it is only set
     * while a view exists.
     */
    WifeVoiceInput wifeVoiceInput = null;

	public NewTranFragment() {
        // Required empty public constructor
    }

    /**
     * Replaces every flag, so passing true drops any FIXED_ACC or FIXED_PRJ bit set earlier, and
     * passing false leaves FIXED_NONE.
     */
    public void setFixedCat (boolean fixedCat) {
        fixedAccCatPrj = fixedCat ? FIXED_CAT : FIXED_NONE;
    }

    public void setSwipeToOpenListener(@Nullable SwipeToOpenListener swipeToOpenListener) {
        this.swipeToOpenListener = swipeToOpenListener;
    }

    /**
     * Delegates to display, which exists only after onCreateView has run attachViews; the same
     * holds for setCategory and setProject.
     */
    public void setAccount(@NonNull Account acc) {
        display.setAccount(acc);
    }

    public void setCategory(@NonNull Category cat) {
        display.setCategory(cat);
    }

    public void setProject(@NonNull Project prj) {
        display.setProject(prj);
    }

    public int getTrnCounter() {return trnCounter;}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_new_tran, container, false);

		// The counter restarts whenever the view is recreated, so the dismiss check covers only
		// the current view's lifetime.
		trnCounter = 0;

        // The helpers must exist before setParams runs, because it calls header and display
        // setters.
        attachViews ();

        initWifeVoice();

        // A missing bundle, or one without initial data, makes setParams return false, and then
        // controls are neither initialized nor synced here.
        if (setParams(getArguments())) {
            modalDialogMode = true;
            initControls();
            syncDataToView();
        } else {
            modalDialogMode = false;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        toolTips = null;
        // The helper is invalidated before its reference is dropped, and both happen before the
        // superclass tears down the view.
        wifeVoiceInput.invalidate();
        wifeVoiceInput = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the voice helper claim results of requests it started; any other result passes
        // through with no further handling.
        if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)) {
            return;
        }
    }

    void initWifeVoice() {
        // A recognized transaction is not opened in a new dialog but merged into the current form
        // by openNewTransactionDialog.
        wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
            @Override
            public void onRecognized(@NonNull Transaction trn) {
                openNewTransactionDialog(trn);
            }
        });
    }

    void openNewTransactionDialog(@NonNull Transaction transaction) {
        // The account is always replaced by the lookup of the recognized id, even when that lookup
        // returns null.
        data.setAccount(display.accountService.getAccount(transaction.getAccountId()));

        // The category is taken only when the recognized id fits the mode: in DEBTOR mode only id
        // 2 passes, in any other mode every id except 2 passes. Otherwise the current category is
        // kept.
        if (transaction.getCategoryId() == 2L && display.transactionMode == TransactionMode.DEBTOR
                || transaction.getCategoryId() != 2L && display.transactionMode != TransactionMode.DEBTOR) {
            // A recognized id of 1 is swapped for category 3, falling back to category 1 when 3 is
            // not found. Example: NORMAL mode with id 1 selects category 3 if it exists.
            if (transaction.getCategoryId() == 1L) {
                data.setCategory(display.categoryService.getCategory(3L));
                if (data.getCategory() == null) {
                    data.setCategory(display.categoryService.getCategory(1L));
                }
            } else {
                data.setCategory(display.categoryService.getCategory(transaction.getCategoryId()));
            }
        }

        // The project is applied when its credit flag matches DEBTOR mode (credit in DEBTOR,
        // non-credit otherwise). A null lookup also passes, which clears the project in data.
        final Project project = display.projectService.getProject(transaction.getProjectId());
        if (project == null || project.getCredit() && display.transactionMode == TransactionMode.DEBTOR ||
                !project.getCredit() && display.transactionMode != TransactionMode.DEBTOR)
            data.setProject (project);
        // Amount and comment are overwritten unconditionally, then all three helpers are refreshed
        // from data.
        data.setAmount(transaction.getAmount());
        data.setComment(transaction.getNotes());
        syncDataToView();
    }

    public void setHeaderType(@NonNull HeaderType headerType) {
        header.setHeaderType (headerType);
        // Choosing SWIPE_TO_OPEN marks the account, category and project choice as not made by the
        // user.
        if (headerType == HeaderType.SWIPE_TO_OPEN) display.userChangedAccCatPrj = false;
    }
    public void animateHeaderZoomInOut() {
        header.animateHeader();
    }
    /**
     * Clears only the amount and comment; account, category, project and date carry over to the
     * next entry.
     */
    public void resetData() {
        data.setAmount(0);
        data.setComment("");
        syncDataToView();
    }

    public void initControls() {
        header.initControls();
		display.initControls();
		keyPad.initControls();
    }

    public void syncDataToView() {
        header.syncDataToView();
		display.syncDataToView();
		keyPad.syncDataToView();
    }

    /**
     * Returns true only when the bundle holds PARAM_INITIAL_DATA; without it no field is touched.
     * Each optional entry falls back to a default: header type DATE_SELECT, mode NORMAL, flags
     * FIXED_NONE, and edit and temporary both false.
     */
    public boolean setParams (@NonNull Bundle params) {
        boolean initialized = false;

        if (params != null) {
			Serializable paramData = params.getSerializable(PARAM_INITIAL_DATA);
			if (paramData != null) {
                int headerTextRes;
                headerTextRes = params.getInt(PARAM_HEADER_TEXT);
                // Bundle.getInt yields 0 for a missing key, so an absent header text selects
                // R.string.new_tran_header.
                if (headerTextRes == 0) headerTextRes = R.string.new_tran_header;
				data = (NewTransaction) paramData;
				header.setHeaderText(headerTextRes);
                paramData = params.getSerializable(PARAM_HEADER_TYPE);
                if (paramData == null) paramData = HeaderType.DATE_SELECT;
                setHeaderType((HeaderType) paramData);
                // The image path may be absent, in which case getString passes null to the header.
                header.setImage(params.getString(PARAM_HEADER_IMAGE));
                paramData = params.getSerializable(PARAM_TRN_MODE);
                if (paramData == null) paramData = TransactionMode.NORMAL;
                display.setTransactionMode ((TransactionMode) paramData);
                // containsKey distinguishes an absent flag from an explicit false; both end as
                // false here.
                editMode = params.containsKey(PARAM_EDIT_MODE) ? params.getBoolean(PARAM_EDIT_MODE) : false;
                temporaryTransaction = params.containsKey(PARAM_TEMP_TRN) ? params.getBoolean(PARAM_TEMP_TRN) : false;
                fixedAccCatPrj = params.containsKey(PARAM_FIXED_ACC_CAT_PRJ) ? params.getInt(PARAM_FIXED_ACC_CAT_PRJ) : FIXED_NONE;
                initialized = true;
            }
        }
        return initialized;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Called after the superclass dismiss. It requires both a registered listener and at least
		// one counted transaction.
		if (dismissListener != null && trnCounter > 0)
			dismissListener.onDismissed();
	}

	@Override
    public void onResume() {
        super.onResume();
        // Only modal mode resizes the window, and it does so on every resume, so the size is
        // applied again after the dialog returns to the foreground.
        if (modalDialogMode) expandToMaximumWidth();
    }

    public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
    }

	public NewTransaction getData() {
		return data;
	}

	/**
	 * Stretches the dialog window to full width while its height follows the content.
	 */
	void expandToMaximumWidth() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Each helper is constructed with this fragment first and bound to rootView afterwards, so
     * rootView must already be inflated.
     */
    void attachViews() {
        header = new Header(this);
        display = new Display(this);
        keyPad = new KeyPad(this);

        header.attachViews(rootView);
        display.attachViews(rootView);
        keyPad.attachViews(rootView);

        toolTips = new ToolTips(getActivity());
    }

    /**
     * Builds the bundle setParams expects. Null optional arguments are omitted, so setParams
     * applies its defaults to them. In edit mode the transaction must be complete: a zero amount,
     * or a null account, category, project, date or id, throws IllegalArgumentException, and no
     * bundle is returned.
     */
    @NonNull
    public static Bundle prepareParams (@NonNull NewTransaction initialData, @Nullable HeaderType headerType,
										@Nullable @StringRes Integer headerText, @Nullable String chequePhotoPath,
										@Nullable TransactionMode transactionMode, boolean editMode, boolean tempTran,
										int fixedAccCatPrj){
        Bundle params = new Bundle();

		params.putSerializable(PARAM_INITIAL_DATA, initialData);
        if (headerType != null) params.putSerializable(PARAM_HEADER_TYPE, headerType);
        if (headerText != null) params.putInt(PARAM_HEADER_TEXT, headerText);
        if (chequePhotoPath != null) params.putString(PARAM_HEADER_IMAGE, chequePhotoPath);
        if (transactionMode != null) params.putSerializable(PARAM_TRN_MODE, transactionMode);
		params.putBoolean(PARAM_EDIT_MODE, editMode);
		params.putBoolean(PARAM_TEMP_TRN, tempTran);

		if (editMode && (initialData.getAmount() == 0 || initialData.getAccount() == null || initialData.getCategory() == null || initialData.getProject() == null
				|| initialData.getTrnDate() == null || initialData.getTransactionId() == null)) {
			throw new IllegalArgumentException("Invalid transaction to edit: " + initialData);
		}

		params.putInt(PARAM_FIXED_ACC_CAT_PRJ, fixedAccCatPrj);

        return params;
    }
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window wnd = dialog.getWindow();
        if (wnd != null) {
            // Window features must be requested before content is set, so the title bar is removed
            // here on the freshly created dialog.
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
	}
}
