/*
 * Builds the numeric keypad of the new-transaction screen and routes its button presses into the
 * parent fragment's display and data. Digit and operator buttons drive the calculator on
 * parent.display, while the income and outcome buttons finish the calculation and either save
 * through TransactionService or, in edit mode, only flip the sign. The comment button opens a text
 * dialog whose suggestions load off the UI thread, and a chosen suggestion can pre-fill account,
 * category and project. Call attachViews before initControls, because initControls dereferences
 * every view field.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.add;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.CustomToast;
import com.blogspot.dordenix.utilslib.view.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyPad {

	/**
	 * Fragment that owns this keypad; its display, data and mode flags are read and changed by
	 * nearly every handler here.
	 */
	final NewTranFragment parent;
	TransactionService transactionService;
	Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
	Button plus, minus, mul, eq;
	ImageView btnComment;
	ImageView btnMic;
	Button btnCloseDlg;
	Button btnAddIncome, btnAddOutcome;
	CustomToast toast;
	Snackbar snackbar;
    /**
     * Id of the most recently added transaction, used by the snackbar's undo action; it stays null
     * after an edit, after an undo and once the snackbar is dismissed.
     */
    Long lastAddedTransactionId;


	public KeyPad(NewTranFragment parent) {
		this.parent = parent;
		initServices();
	}

	/**
	 * Each lookup expects a view of the matching type under rootView; a missing id leaves its
	 * field null, and initControls would then fail on it.
	 */
	public void attachViews(@NonNull View rootView) {
		btn1 = (Button) rootView.findViewById(R.id.btn1);
		btn2 = (Button) rootView.findViewById(R.id.btn2);
		btn3 = (Button) rootView.findViewById(R.id.btn3);
		btn4 = (Button) rootView.findViewById(R.id.btn4);
		btn5 = (Button) rootView.findViewById(R.id.btn5);
		btn6 = (Button) rootView.findViewById(R.id.btn6);
		btn7 = (Button) rootView.findViewById(R.id.btn7);
		btn8 = (Button) rootView.findViewById(R.id.btn8);
		btn9 = (Button) rootView.findViewById(R.id.btn9);
		btn0 = (Button) rootView.findViewById(R.id.btn0);

		plus = (Button) rootView.findViewById(R.id.plus);
		minus = (Button) rootView.findViewById(R.id.minus);
		mul = (Button) rootView.findViewById(R.id.mul);
		eq = (Button) rootView.findViewById(R.id.eq);

		btnComment = (ImageView) rootView.findViewById(R.id.btnComment);
		btnMic = (ImageView) rootView.findViewById(R.id.btnMic);
		btnCloseDlg = (Button) rootView.findViewById(R.id.btnCloseDlg);
		btnAddIncome = (Button) rootView.findViewById(R.id.btnAddIncome);
		btnAddOutcome = (Button) rootView.findViewById(R.id.btnAddOutcome);
	}

	/**
	 * Wires every listener and sets the add-button labels from transactionMode, editMode and
	 * temporaryTransaction, so those parent flags must be set before this runs.
	 */
	public void initControls() {
		//----------Toasts
		toast = new CustomToast(parent.getContext(), R.drawable.shape_colored_toast, R.attr.textColorInverse);
		snackbar = new Snackbar(parent.rootView, true);
		snackbar.setActionTextColor(UIUtils.getAttrColor(R.attr.textColorInverse, parent.getContext()));
		snackbar.setAction(R.string.undo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check makes a second tap, or a tap after an edit, do nothing, so each
				// addition can be undone at most once.
				if(lastAddedTransactionId!=null){
					transactionService.removeTransaction(lastAddedTransactionId);
					lastAddedTransactionId = null;
					toast.show(R.string.undo_done);
					parent.trnCounter--;
				}
			}
		});
		snackbar.setCallback(new android.support.design.widget.Snackbar.Callback() {
			@Override
			public void onDismissed(android.support.design.widget.Snackbar snackbar, int event) {
				super.onDismissed(snackbar, event);
				// Clearing the id on dismissal means undo works only while this snackbar is shown.
				lastAddedTransactionId = null;
			}
		});

		//----------BTN 0..9
		OnClickListener numericButtonsClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button bp = (Button) v;
				// The button label itself is the digit passed to the display, so the digit buttons
				// must keep plain digit labels.
				parent.display.addNumber(bp.getText().toString());
			}
		};
		btn0.setOnClickListener(numericButtonsClickListener);
		btn0.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				parent.display.afterDotMode=true;
				parent.display.setAmountText();
				// Returning true consumes the long press, so releasing does not also fire the
				// click that would append a 0.
				return true;
			}
		});
		btn1.setOnClickListener(numericButtonsClickListener);
		btn2.setOnClickListener(numericButtonsClickListener);
		btn3.setOnClickListener(numericButtonsClickListener);
		btn4.setOnClickListener(numericButtonsClickListener);
		btn5.setOnClickListener(numericButtonsClickListener);
		btn6.setOnClickListener(numericButtonsClickListener);
		btn7.setOnClickListener(numericButtonsClickListener);
		btn8.setOnClickListener(numericButtonsClickListener);
		btn9.setOnClickListener(numericButtonsClickListener);


		//----------OPERATIONS
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.display.op.setText("+");
				parent.display.add();
			}
		});
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.display.op.setText("\u2212"); // "−" code is: 8722
				parent.display.minus();
			}
		});
		mul.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.display.op.setText("x");
				parent.display.mul();
			}
		});
		eq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.display.op.setText("=");
				parent.display.eq(true);
			}
		});


		//----------Buttons
		btnMic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Transaction trnForVoiceInput = null;
				// Only when fixedAccCatPrj is exactly FIXED_CAT is the fixed category passed to voice
				// input. In any other combination, voice input gets null.
				if(parent.fixedAccCatPrj==NewTranFragment.FIXED_CAT){ // only the category is fixed
					trnForVoiceInput = new Transaction();
					trnForVoiceInput.setCategoryId(parent.data.getCategory().getId());
				}
				parent.wifeVoiceInput.startVoiceRecognition(trnForVoiceInput);
			}
		});

		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AutoCompleteTextView tv = UIUtils.showInputTextDialog(
						parent.getContext(), R.string.new_tran_comment_hint, parent.data.getComment(),
						null, parent.rootView, true, new UIUtils.TextEnterListener() {
							@Override
							public void onTextEntered(@Nullable String text, boolean autoCompleted) {
								// A null result clears the comment to an empty string rather than
								// storing null.
								if (text == null) parent.data.setComment("");
								else {
									parent.data.setComment(text);
									// Account, category and project are inferred only when the
									// user has not picked them and the text came from a
									// suggestion.
									if(!parent.display.userChangedAccCatPrj && autoCompleted &&
											!StringUtils.isBlank(text)){
										fixAccCatPrjByText(text);
									}
								}
								parent.syncDataToView();
							}

							@Override
							public void onCanceled() {
							}
						});
				// set adapter
				final Context ctx = parent.getContext();
				// Suggestions load in the background, so the dialog opens with no adapter and gets
				// one when onPostExecute runs on the UI thread.
				new AsyncTask<Void, Void, ArrayAdapter<String>>() {
					@Override
					protected ArrayAdapter<String> doInBackground(Void... params) {
						// The start bound is today shifted by -500 days; the other arguments are
						// passed as null or true unchanged.
						DtoCursorWrapper<Transaction> trns = transactionService.getTransactions(
								TimeUtils.diffDays(new Date(), -500), // from
								null, null, null, true,
								null, null, null, null
						);
						// Starting after the last row and stepping back with moveToPrev walks the
						// cursor from its last row to its first.
						trns.moveAfterLast();
						Transaction dbTran = new Transaction();
						int iteration = 0;
						Set<String> autoCompleteSet = new HashSet<>();
						while (trns.moveToPrev()) {
							trns.populateFromCurrentRow(dbTran);
							// Notes of three characters or more count; iteration rises even for
							// duplicates that the set drops, so the loop stops after 1001
							// qualifying rows, leaving the set with at most 1001 entries.
							if (!StringUtils.isEmpty(dbTran.getNotes()) && dbTran.getNotes().length()>2) {
								autoCompleteSet.add( dbTran.getNotes() );
								if (++iteration > MAX_COMMENT_SUGGESTS_TO_LOAD) break;
							}
						}
						trns.close();
						List<String> autoComplete = new ArrayList<>(autoCompleteSet);
						// The set removes duplicates and the sort puts the suggestions in
						// alphabetical order.
						Collections.sort(autoComplete);
						return new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, autoComplete);
					}

					@Override
					protected void onPostExecute(ArrayAdapter<String> stringArrayAdapter) {
						tv.setAdapter(stringArrayAdapter);
					}
				}.execute();



			}
		});

		btnAddIncome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// eq(true) applies any pending operator first, so typing 5 + 3 and pressing this
				// button works with 8.
				parent.data.negativeZero = false;
				parent.display.eq(true);
				// In edit mode this button only sets the sign; saving then goes through the close
				// button's save mode.
				if(parent.editMode){
					parent.display.setDisplaySign(true);
				} else {
					addTransaction(false);
				}
				parent.display.op.setText("");
			}
		});
		btnAddOutcome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.data.negativeZero = false;
				parent.display.eq(true);
				if(parent.editMode){
					parent.display.setDisplaySign(false);
				} else {
					addTransaction(true);
				}
				parent.display.op.setText("");
			}
		});

		// Text for buttons
		if(parent.display.transactionMode==NewTranFragment.TransactionMode.DEBTOR){
			btnAddIncome.setText(R.string.deb_in_btn);
			btnAddOutcome.setText(R.string.deb_out_btn);
			btnAddIncome.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UIUtils.getDimensionPx(parent.getContext(), R.dimen.text_size_header));
			btnAddOutcome.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UIUtils.getDimensionPx(parent.getContext(), R.dimen.text_size_header));
		} else {
			if(parent.editMode){
				btnAddIncome.setText(R.string.trn_in_edit_btn);
				btnAddOutcome.setText(R.string.trn_out_edit_btn);
				btnAddIncome.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UIUtils.getDimensionPx(parent.getContext(), R.dimen.text_size_giant));
				btnAddOutcome.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UIUtils.getDimensionPx(parent.getContext(), R.dimen.text_size_giant));

			} else {
				btnAddIncome.setText(R.string.trn_in_btn);
				btnAddOutcome.setText(R.string.trn_out_btn);
				btnAddIncome.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UIUtils.getDimensionPx(parent.getContext(), R.dimen.text_size_big_header));
				btnAddOutcome.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UIUtils.getDimensionPx(parent.getContext(), R.dimen.text_size_big_header));
			}
			// A temporary transaction can't be added with these buttons; it is saved only through
			// the close button.
			if(parent.temporaryTransaction) {
				btnAddIncome.setEnabled(false);
				btnAddIncome.setAlpha(.3f);
				btnAddOutcome.setEnabled(false);
				btnAddOutcome.setAlpha(.3f);
			}

		}

		// Save mode needs a modal dialog plus either edit mode or a temporary transaction;
		// otherwise the button just dismisses.
		final boolean isSaveMode = parent.modalDialogMode &&
				(parent.editMode || parent.temporaryTransaction);
		btnCloseDlg.setText(isSaveMode ? R.string.new_trn_save_dlg : R.string.new_trn_close_dlg); //  save/back

		btnCloseDlg.setVisibility(parent.modalDialogMode ? View.VISIBLE : View.GONE);
		if(!isSaveMode) btnCloseDlg.setBackgroundColor(
				parent.getContext().getResources().getColor(R.color.gray_darker2));
		btnCloseDlg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSaveMode){  // SAVE MODE ONLY
					parent.display.eq(true); // apply pending operation
					// The sign of the calculated amount picks income or outcome; with -250,
					// outcome is true, the amount becomes 250 and addTransaction stores it as -250
					// again.
					boolean outcome = parent.data.getAmount() < 0;
					parent.data.setAmount(Math.abs( parent.data.getAmount() )); // erase minus
					addTransaction(outcome);
				} else {  // BACK MODE (DISMISS)
					parent.dismiss();
				}
			}
		});


	}


	void initServices() {
		transactionService = TransactionServiceFactory.build(parent.getContext());
	}


	/**
	 * Stores an entry from parent.data with a negative amount for outcome and a positive one for
	 * income, then resets the form and counts it.
	 */
	void addTransaction(boolean outcome) {
		// Temporary transactions are always saved as outcome, whatever the caller passed.
		if(parent.temporaryTransaction) outcome=true;
        // A zero amount returns before saving, resetting or counting, so the form keeps its state.
        if(parent.data.getAmount()==0) return;
        Transaction trn = parent.data.toTransaction();
        if(parent.temporaryTransaction) trn.setConfirmed(false);
        if(outcome) trn.setAmount(-trn.getAmount());
        if(parent.editMode){
            boolean updated = transactionService.updateTransaction(trn);
            // A failed update throws instead of warning, so the dialog is not dismissed on that
            // path.
            if(!updated) throw new IllegalStateException("Transaction not updated unexpectedly: "+trn);
            toast.show(R.string.updated);
        } else {
            lastAddedTransactionId = transactionService.addTransaction(trn);
            int toastRes = outcome ? R.string.new_trn_negative_added : R.string.new_trn_positive_added;
            // The message reverses the negation, so an outcome stored as -1500 cents is shown as
            // the formatted 1500 in the account's currency.
            String msg = parent.getString(toastRes, StringUtils.formatMoneyCents(outcome ? -trn.getAmount() : trn.getAmount(),
                    parent.data.getAccount().getCurrency()));
            snackbar.setBackgroundColor(parent.getContext().getResources().getColor(
                    outcome ? R.color.negative_number : R.color.positive_number
            ));
            snackbar.show( msg );
        }

        parent.resetData();
        parent.trnCounter++;
        // An edit or a temporary transaction closes the dialog after one save, while normal adds
        // leave it open for the next entry.
        if(parent.editMode || parent.temporaryTransaction) parent.dismiss();
	}


	/**
	 * Tints the comment icon lime when a non-blank comment is set and white otherwise; btnComment
	 * must already be attached.
	 */
	void syncDataToView() {
		if(StringUtils.isBlank(parent.data.getComment())){
			btnComment.setImageTintList(ColorStateList.valueOf(
					parent.getResources().getColor(R.color.white)));
		} else {
			btnComment.setImageTintList(ColorStateList.valueOf(
					parent.getResources().getColor(R.color.lime)));
		}
	}

    /**
     * Caps the qualifying notes read from the cursor for comment suggestions.
     */
    static final int MAX_COMMENT_SUGGESTS_TO_LOAD = 1000;


    /**
     * Looks up likely account, category and project for the comment text and applies each one that
     * is found and not fixed by the caller.
     */
    void fixAccCatPrjByText(@NonNull String text) {
        Transaction trn = transactionService.findMostProbablyTrnParamsByVoiceInput(text,
                null, parent.data.getAccount().getCurrency());
        // fixedAccCatPrj bits: 1 - account, 2 - category, 4 - project
        if(trn.getAccountId()!=0) {
            // The mask test is true only when the account bit is clear; with FIXED_ACC and
            // FIXED_CAT both set, only the project can change.
            if((parent.fixedAccCatPrj & NewTranFragment.FIXED_ACC)!= NewTranFragment.FIXED_ACC){
                Account acc = parent.display.accountService.getAccount(trn.getAccountId());
                if(acc!=null) parent.setAccount(acc);
            }
        }
        if(trn.getCategoryId()!=0) {
            if((parent.fixedAccCatPrj & NewTranFragment.FIXED_CAT)!= NewTranFragment.FIXED_CAT){
                Category cat = parent.display.categoryService.getCategory(trn.getCategoryId());
                // categories with ids 1 and 2 are never picked here
                if(cat!=null && cat.getId()!= 1L && cat.getId()!= 2L){
                    parent.setCategory(cat);
                }
            }
        }
        // Same rule for the project: it changes only if a match exists, its bit is clear, and it
        // passes the filter below.
        if(trn.getProjectId()!=0) {
            if((parent.fixedAccCatPrj & NewTranFragment.FIXED_PRJ)!= NewTranFragment.FIXED_PRJ){
                Project prj = parent.display.projectService.getProject(trn.getProjectId());
                // project with id 2 and credit projects are never picked here
                if(prj!=null && prj.getId()!= 2L && !prj.getCredit()){
                    parent.setProject(prj);
                }
            }
        }
    }
}
