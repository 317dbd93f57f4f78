/*
 * Lists debtors from a Project cursor wrapper, showing one card per row. Each row's balance is
 * loaded asynchronously through a ShortTaskEnqueuer and cached by position in debtorsDetails;
 * until it arrives the row shows a zero balance. changeData supplies the cursor and resets that
 * cache. invalidate stops late results from being applied. Row buttons open the new-transaction,
 * transaction-list and edit-debtor dialogs, and closing the first two asks the owner to refresh
 * its data through DataRefreshListener.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.ListTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.list.LstTransaction;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DebtAdapter extends RecyclerView.Adapter<DebtAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {
        final CardView root;
        final TextView debtorName;
        final ImageButton incomeTranBtn;
        final ImageButton editDebBtn;
        final ImageButton voiceTranBtn;
        final LinearLayout debItemBtn;
        final TextView debBalance;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = (CardView) itemView;
            debtorName = itemView.findViewById(R.id.deb_name);
            incomeTranBtn = itemView.findViewById(R.id.income_tran);
            editDebBtn = itemView.findViewById(R.id.edit_deb);
            voiceTranBtn = itemView.findViewById(R.id.voice_tran);
            debItemBtn = itemView.findViewById(R.id.deb_item_btn);
            debBalance = itemView.findViewById(R.id.deb_amount);
        }
    }

    final Fragment fragment;
    final @LayoutRes
    int itemLayoutResId;
    final Context ctx;
    final ShortTaskEnqueuer<DebDetails> debDetailsLoader;
    /**
     * Read and replaced from both the UI thread and result callbacks, hence volatile; null means
     * the list is empty.
     */
    volatile DtoCursorWrapper<Project> debtors = null;
    /**
     * Holds one entry per cursor row, at the same index; it is rebuilt on every changeData.
     */
    volatile List<DebDetails> debtorsDetails = null;
    /**
     * Set true in the constructor and false by invalidate; balance results are applied only while
     * it is true.
     */
    volatile boolean valid = false;
    final AccountService accountService;
    final CategoryService categoryService;
    final TransactionService transactionService;
    final DataRefreshListener dataRefreshListener;
    final ClickListener clickListener;
    final SettingsService settingsService;
    volatile String reportsCurrency;
    @ColorInt final int neutralColor;
    @ColorInt final int creditorColor;
    @ColorInt final int debtorColor;

    @SuppressLint("SetTextI18n")
    void bindDataToViews(@NonNull final Project debtor, @NonNull DebDetails debDetails, @NonNull ViewHolder holder) {
        holder.debtorName.setText(debtor.getName());
        // A balance strictly between -1 and 1 is shown as neutral; for example 0.6 is neutral, 1.0
        // is creditor, and -1.0 is debtor shown as the positive amount 1.
        if (debDetails.balance < 1 && debDetails.balance > -1) {
            holder.debBalance.setText(reportsCurrency + " - " + ctx.getString(R.string.deb_neutral));
            holder.root.setCardBackgroundColor(neutralColor);
        } else if (debDetails.balance >= 1) {
            holder.debBalance.setText(ctx.getString(R.string.deb_creditor,
                    StringUtils.formatMoneyNoCents(debDetails.balance, debDetails.currency)));
            holder.root.setCardBackgroundColor(creditorColor);
        } else {
            holder.debBalance.setText(ctx.getString(R.string.deb_debtor,
                    StringUtils.formatMoneyNoCents(-debDetails.balance, debDetails.currency)));
            holder.root.setCardBackgroundColor(debtorColor);
        }
        holder.voiceTranBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.micClicked(debtor);
            }
        });
        holder.debItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDebtorTransactionsDialog(debtor);
            }
        });
        // A long press does the same as a click, and returns true so the event counts as handled.
        holder.debItemBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openDebtorTransactionsDialog(debtor);
                return true;
            }
        });
        holder.editDebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditDebtorDlg(debtor.getId());
            }
        });
        holder.incomeTranBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewTransactionDlg(debtor);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when there is no cursor wrapper or it is no longer valid, so no
        // binding touches a stale cursor.
        return debtors == null || !debtors.isValid() ? 0 : debtors.getCursor().getCount();
    }

    @Override
    public long getItemId(int position) {
        // Moves the shared cursor to read the row; stable ids are the project ids, as set up in
        // the constructor.
        debtors.getCursor().moveToPosition(position);
        Project dto = new Project();
        debtors.populateFromCurrentRow(dto);
        return dto.getId();
    }

    /**
     * Stores the currency before the cursor, because the new details list is sized from
     * getItemCount and later loads use reportsCurrency. Each new entry starts unprepared, so every
     * row reloads its balance.
     */
    public void changeData(@Nullable DtoCursorWrapper<Project> data, @NonNull String currency) {
        this.reportsCurrency = currency;
        this.debtors = data;
        int itemsCount = getItemCount();
        this.debtorsDetails = new ArrayList<>(itemsCount > 0 ? itemsCount : 1);
        for (int i = 0; i < itemsCount; i++) {
            debtorsDetails.add(new DebDetails());
        }
        notifyDataSetChanged();
    }

    public DebtAdapter(@NonNull Fragment frg, @LayoutRes int itemResourceId, @NonNull String currency,
                       @NonNull DataRefreshListener refreshListener, @NonNull ClickListener clickListener) {
        this.reportsCurrency = currency;
        this.ctx = frg.getContext();
        this.dataRefreshListener = refreshListener;
        this.fragment = frg;
        this.itemLayoutResId = itemResourceId;
        this.clickListener = clickListener;
        setHasStableIds(true);
        debDetailsLoader = new ShortTaskEnqueuer<>();
        // Results arrive only while subscribed; invalidate undoes this subscription.
        debDetailsLoader.subscribeOnResults(ctx);
        neutralColor = ctx.getResources().getColor(R.color.blue_gray_dark);
        creditorColor = ctx.getResources().getColor(R.color.positive_number);
        debtorColor = ctx.getResources().getColor(R.color.negative_number);
        accountService = AccountServiceFactory.build(ctx);
        categoryService = CategoryServiceFactory.build(ctx);
        transactionService = TransactionServiceFactory.build(ctx);
        settingsService = SettingsServiceFactory.buildReadOnly(ctx);
        this.valid = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(itemLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Moves the cursor to this position, then gets cached or placeholder details, then fills
        // the card.
        final Project debtor = populateDebtor(position);
        DebDetails debDetails = populateDebtorDetails(debtor, holder, position);
        bindDataToViews(debtor, debDetails, holder);
    }

    void openNewTransactionDlg(Project debtor) {
        NewTranFragment newTranFragment = new NewTranFragment();
        NewTransaction data = new NewTransaction();
        data.setTrnDate(Calendar.getInstance());
        data.setAmount(0d);
        // Asks for the most likely account for transactions with category 2 and this debtor's
        // project id.
        Transaction mostProbablyAccCatPrj =
                transactionService.findMostProbablyAccCatPrj(null, 2L, debtor.getId(), null);
        // most probable account, or the latest used one
        long accountId = mostProbablyAccCatPrj.getAccountId() == 0 ?
                settingsService.getLatestAccountId() : mostProbablyAccCatPrj.getAccountId();
        long catId = 2L;
        Account acc = accountService.getAccount(accountId);
        Category cat = categoryService.getCategory(catId);
        if (acc == null) {
            // Falls back to account id 1 when the chosen account cannot be loaded.
            acc = accountService.getAccount(1L);
        }
        data.setAccount(acc);
        data.setCategory(cat);
        data.setProject(debtor);
        data.setComment("");
        Bundle params = NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT, null,
                null, NewTranFragment.TransactionMode.DEBTOR, false, false, NewTranFragment.FIXED_CAT | NewTranFragment.FIXED_PRJ);
        newTranFragment.setArguments(params);
        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                // The new transaction can change balances, so the owner reloads once the dialog
                // closes.
                dataRefreshListener.requestDataRefresh();
            }
        });
        newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
    }

    void openDebtorTransactionsDialog(@NonNull Project debtor) {
        ListTranFragment listTranFragment = new ListTranFragment();
        LstTransaction data = new LstTransaction();
        data.setAccountId(null);
        // Lists only transactions with category 2 for this debtor's project, shown in the report
        // currency.
        data.setCategoryId(2L);
        data.setProjectId(debtor.getId());
        data.setCurrency(reportsCurrency);
        data.setExpandedDate(null);
        Bundle params = ListTranFragment.prepareParams(data);
        listTranFragment.setArguments(params);
        listTranFragment.setDismissListener(new ListTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                dataRefreshListener.requestDataRefresh();
            }
        });
        listTranFragment.show(fragment.getFragmentManager(), ListTranFragment.class.getName());
    }

    /**
     * After this, any pending or arriving balance result is dropped, both at delivery and again
     * inside the posted UI task.
     */
    public void invalidate() {
        this.valid = false;
        debDetailsLoader.unSubscribeFromResults(ctx);
    }

    /**
     * Repositions the shared cursor and copies the current row into a new Project.
     */
    Project populateDebtor(int position) {
        debtors.getCursor().moveToPosition(position);
        Project debtor = new Project();
        debtors.populateFromCurrentRow(debtor);
        return debtor;
    }

    /**
     * Returns the cached details when already prepared. Otherwise it queues a load keyed "deb"
     * plus the debtor id and returns a fresh unprepared placeholder with a 0 balance, so the row
     * shows neutral until the result arrives.
     */
    DebDetails populateDebtorDetails(@NonNull final Project debtor, @NonNull final ViewHolder holder, final int position) {
        DebDetails details = debtorsDetails.get(position);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        if (!details.isPrepared()) {
            final DebDetails debDetails = details;
            debDetailsLoader.enqueueTask(ctx, new DebtDetailsLoadTask("deb" + String.valueOf(debtor.getId()), debtor, details,
                    reportsCurrency, settingsService.getMainCurrency()),
                    new ShortTaskEnqueuer.ResultListener<DebDetails>() {
                        @Override
                        public void onResultReceived(@NonNull final String taskId, @Nullable final DebDetails result, @NonNull Context ctx) {
                            // The result listener may be called off the UI thread, so any view
                            // change is posted to the main looper.
                            if (valid && result != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (valid) {
                                            int nowCount = getItemCount();
                                            // The list may have shrunk since the request, so the
                                            // position is checked against the current count before
                                            // it is read.
                                            if (nowCount > position) {
                                                // Check debtor at particular index to avoid incorrect
                                                // debtor balance application when debtors list changed
                                                // after balance calculation has been requested, e.g. when reports
                                                // currency changed.
                                                String nowId = String.valueOf(populateDebtor(position).getId());
                                                if (taskId.equals("deb" + nowId)) {
                                                    // Fills the cached entry rather than the
                                                    // placeholder, so later binds at this position reuse
                                                    // the result without reloading.
                                                    debDetails.setFrom(result);
                                                    // The holder may already have been recycled for
                                                    // another row; only redraw it if it still shows this
                                                    // position.
                                                    if (holder.getAdapterPosition() == position) {
                                                        bindDataToViews(debtor, debDetails, holder);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
            details = new DebDetails();
        }
        return details;
    }

    /**
     * Opens AddDebtorFragment in EDIT mode with the two arguments its extractParams requires.
     */
    void openEditDebtorDlg(long debtorId) {
        DialogFragment addDebtorFragment = new AddDebtorFragment();
        Bundle params = new Bundle();
        params.putSerializable(AddDebtorFragment.PARAM_RUN_INTENTION, AddDebtorFragment.StartIntention.EDIT);
        params.putLong(AddDebtorFragment.PARAM_DEBTOR_ID, debtorId);
        addDebtorFragment.setArguments(params);
        addDebtorFragment.show(fragment.getFragmentManager(), AddDebtorFragment.class.getName());
    }

    public interface DataRefreshListener {
        void requestDataRefresh();
    }

    public interface ClickListener {
        void micClicked(@NonNull Project prj);
    }
}
