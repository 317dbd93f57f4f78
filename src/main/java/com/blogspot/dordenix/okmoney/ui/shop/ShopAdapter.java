/*
 * Binds the rows of a transaction cursor to list items, showing each entry's notes, its amount
 * without sign, and the names of its account, category and project. Names come from three
 * id-to-name maps that are filled lazily through the services as rows are bound. The currency used
 * for every amount is taken from the first account found after each changeData call, and finding
 * it asks the listener for a data refresh. Tapping a row opens the edit dialog, and a long press
 * offers edit, delete or confirm. Closing the edit dialog, accepting a delete and accepting a
 * confirm each request a refresh.
 */
package com.blogspot.dordenix.okmoney.ui.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the RecyclerView used at Shop fragment
 */
@SuppressLint("UseSparseArrays")
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {


    /**
     * Implemented by the owner of the adapter. It is called when the currency is first resolved,
     * when an edit dialog closes, and after a delete or confirm is accepted.
     */
    public interface DataRefreshListener {
        void requestDataRefresh();
    }



    @NonNull
    final Fragment fragment;
    @NonNull
    final Context ctx;

    /**
     * A listener to request data refresh
     */
    @NonNull
    final DataRefreshListener dataRefreshListener;


    /**
     * Built once in the constructor from ctx and used for the name lookups, the edit dialog, and
     * the delete and confirm actions.
     */
    AccountService accountService;
    CategoryService categoryService;
    ProjectService projectService;
    TransactionService transactionService;


    /**
     * Id-to-name caches shared by all rows. A lookup that returns null is not stored, so that id
     * is queried again at every bind and its name is left out of the row.
     */
    final Map<Long, String> accNames = new HashMap<>();
    final Map<Long, String> catNames = new HashMap<>();
    final Map<Long, String> prjNames = new HashMap<>();


    /**
     * Currency to be used for amount representation at UI, taken from the account of the first bound transaction
     */
    String currency = null;

    @LayoutRes
    final int itemLayoutResId;

    /**
     * Cursor-backed source of rows. When it is null or invalid, the list is empty.
     */
    DtoCursorWrapper<Transaction> transactions;

    public ShopAdapter(@NonNull Fragment frg, @LayoutRes int itemResourceId, @NonNull DataRefreshListener refreshListener) {

        this.fragment = frg;
        // ctx is read from the fragment once, at construction, and kept for the adapter's
        // lifetime.
        this.ctx = frg.getContext();
        this.dataRefreshListener = refreshListener;
        this.itemLayoutResId = itemResourceId;
        // Stable ids come from getItemId, which reads each row's transaction id.
        setHasStableIds(true);

        initServices();
    }

    void initServices() {
        accountService = AccountServiceFactory.build(ctx);
        categoryService = CategoryServiceFactory.build(ctx);
        projectService = ProjectServiceFactory.build(ctx);
        transactionService = TransactionServiceFactory.build(ctx);
    }


    @Override
    public ShopViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(ctx).inflate(itemLayoutResId, parent, false);

        return new ShopViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ShopViewHolder holder, int position) {

        // Reads a fresh Transaction from the cursor, then fills the caches before binding, so the
        // names and currency for this row are in place when the views are set.
        final Transaction trn = getItem(position);

        updateAccCatPrjCache(trn);
        bindDataToViews(trn, holder, position);
    }

    @SuppressLint("SetTextI18n")
    void bindDataToViews(@NonNull final Transaction trn, @NonNull final ShopViewHolder holder, int position) {

        // The listeners capture this row's Transaction object, so every action works on the values
        // read at bind time.
        holder.shopItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTransaction(trn);
            }
        });

        holder.shopItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openTransactionMenu(trn, holder.shopItem);
                return true;
            }
        });

        // Amounts are shown without sign, and currency stays null until the first account lookup
        // succeeds.
        holder.amount.setText(StringUtils.formatMoneyCents(Math.abs(trn.getAmount()), currency));

        final String dots = StringUtils.repeatCharacter(".", 256, " ", null);   // append a bunch of dots to the end of the line
        // Blank notes fall back to a numbered label built from the 1-based position, so the row at
        // position 0 shows the label followed by 1.
        holder.title.setText(
                (StringUtils.isBlank(trn.getNotes()) ? ctx.getString(R.string.shop_no_name_item) + " " + (position+1) : trn.getNotes()) + dots
        );

        String accName = accNames.get(trn.getAccountId());
        String catName = catNames.get(trn.getCategoryId());
        String prjName = prjNames.get(trn.getProjectId());

        // Joins the known names with a right-pointing triangle and skips missing ones without
        // leaving a stray separator. With an account and a project but no category name, the text
        // reads account ▶ project.
        StringBuilder ttl = new StringBuilder("");
        if (accName!=null) {
            ttl.append(accName);
        }
        if (catName!=null) {
            if (ttl.length()>0) {
                ttl.append(" \u25B6 ");
            }
            ttl.append(catName);
        }
        if (prjName!=null) {
            if (ttl.length()>0) {
                ttl.append(" \u25B6 ");
            }
            ttl.append(prjName);
        }

        holder.accCatPrj.setText(ttl.toString());
    }

    void updateAccCatPrjCache(Transaction trn) {
        // While currency is unset, the account is looked up again even if its name is cached, so
        // the first successful lookup after changeData fixes the currency for all rows.
        if (currency==null || !accNames.containsKey(trn.getAccountId())) {
            Account account = accountService.getAccount(trn.getAccountId());

            if (account!=null) {
                accNames.put(trn.getAccountId(), account.getName());
                if (currency==null) {
                    currency = account.getCurrency();
                    // Requested only when the currency goes from null to a value, which happens
                    // once per changeData unless no account is ever found.
                    dataRefreshListener.requestDataRefresh();
                }
            }
        }

        if (!catNames.containsKey(trn.getCategoryId())) {
            Category category = categoryService.getCategory(trn.getCategoryId());
            if (category!=null) {
                catNames.put(trn.getCategoryId(), category.getName());
            }
        }

        if (!prjNames.containsKey(trn.getProjectId())) {
            Project project = projectService.getProject(trn.getProjectId());
            if (project!=null) {
                prjNames.put(trn.getProjectId(), project.getName());
            }
        }

    }



    /**
     * Moves the shared cursor to the position and copies that row into a new Transaction. Any
     * position outside 0 to count-1 throws, and so does every position when the list is empty.
     */
    public Transaction getItem(int position) {
        int count = getItemCount();
        if(position < 0 || position >= count) {
            throw new ArrayIndexOutOfBoundsException("Asked for item at position = " + position + ", while items count = " + count);
        }
        transactions.getCursor().moveToPosition(position);

        Transaction trn = new Transaction();
        transactions.populateFromCurrentRow(trn);

        return trn;
    }

    @Override
    public int getItemCount() {
        // A null or invalid cursor counts as an empty list.
        return transactions!=null && transactions.isValid() ? transactions.getCursor().getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Goes through getItem, so it also moves the cursor and builds a full Transaction just to
        // read the id.
        return getItem(position).getId();
    }

    public void changeData(@Nullable DtoCursorWrapper<Transaction> data) {
        // Clearing the currency makes the next bind pick it again from the first account in the
        // new data that can be resolved.
        this.currency = null;
        this.transactions = data;
        notifyDataSetChanged();
    }


    /**
     * Allows user to edit selected transaction
     */
    void editTransaction(@NonNull final Transaction trn) {

        NewTranFragment newTranFragment = new NewTranFragment();

        // Carries over the row's id, timestamps and sync uuid along with its date, absolute amount
        // and notes. The account, category and project are loaded fresh from the services rather
        // than taken from the name caches.
        NewTransaction data = new NewTransaction();
        data.setTransactionId(trn.getId());
        data.setCreateTime(trn.getCreateTime());
        data.setLastModifyTime(trn.getLastModifyTime());
        data.setSyncUuid(trn.getSyncUuid());

        data.setTrnDate(TimeUtils.fromUnixTime(trn.getTime()));
        data.setAmount(Math.abs(trn.getAmount()));

        data.setAccount(accountService.getAccount(trn.getAccountId()));
        data.setCategory(categoryService.getCategory(trn.getCategoryId()));
        data.setProject(projectService.getProject(trn.getProjectId()));

        data.setComment(trn.getNotes());

        Bundle params = NewTranFragment.prepareParams(data,
                NewTranFragment.HeaderType.DATE_SELECT, null, null, NewTranFragment.TransactionMode.NORMAL, true, true, NewTranFragment.FIXED_NONE);
        newTranFragment.setArguments(params);

        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                dataRefreshListener.requestDataRefresh();
            }
        });

        newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
    }

    void deleteTransaction(@NonNull final Transaction trn) {
        UIUtils.showYesNoDialog(
                ctx,
                R.string.trn_del_dlg_header,
                R.string.trn_del_dlg_txt,
                null,
                new UIUtils.YesNoListener() {
                    @Override
                    public void yes() {
                        // Removal by id happens only on a yes, and the refresh that follows lets
                        // the list drop the deleted row.
                        transactionService.removeTransaction(trn.getId());
                        dataRefreshListener.requestDataRefresh();
                    }

                    @Override
                    public void no() { /*NOP*/ }
                }
        );
    }

    void commitTransaction(@NonNull final Transaction trn) {
        UIUtils.showYesNoDialog(
                ctx,
                R.string.shop_trn_commit_dlg_header,
                R.string.shop_trn_commit_dlg_txt,
                null,
                new UIUtils.YesNoListener() {
                    @Override
                    public void yes() {
                        // Marks the captured copy as confirmed and writes it back, so the values
                        // saved alongside the flag are the ones read at bind time.
                        trn.setConfirmed(true);
                        transactionService.updateTransaction(trn);
                        Toast.makeText(ctx, R.string.shop_trn_accepted, Toast.LENGTH_SHORT).show();
                        dataRefreshListener.requestDataRefresh();
                    }

                    @Override
                    public void no() { /*NOP*/ }
                }
        );
    }


    /**
     * Shows actions menu for the transaction
     * @param trn transaction to show the menu for
     * @param viewToDisplayMenu the view the popup menu is anchored to
     */
    void openTransactionMenu(@NonNull final Transaction trn, @NonNull View viewToDisplayMenu) {

        PopupMenu popupMenu = new PopupMenu(ctx, viewToDisplayMenu);
        Menu menu = popupMenu.getMenu();

        // Ids 1 to 3 are matched in the click listener below, so changing one here needs the same
        // change there.
        menu.add(Menu.FIRST, 1, 1, ctx.getString(R.string.trn_menu_edit));
        menu.add(Menu.FIRST, 2, 2, ctx.getString(R.string.trn_menu_delete));
        menu.add(Menu.FIRST, 3, 3, ctx.getString(R.string.shop_trn_commit));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId()==1) {
                    editTransaction(trn);
                } else if (item.getItemId() == 2) {
                    deleteTransaction(trn);
                } else if (item.getItemId() == 3) {
                    commitTransaction(trn);
                }
                // The click is reported as handled for every item, including ids that have no
                // action.
                return true;
            }
        });

        popupMenu.show();
    }



    /**
     * Holds the four views of one item. Each id must exist in the layout passed to the adapter's
     * constructor, or the lookup leaves the field null.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout shopItem;
        final TextView title;
        final TextView accCatPrj;
        final TextView amount;

        public ShopViewHolder(@NonNull View itemView) {
            super(itemView);

            shopItem = itemView.findViewById(R.id.shop_item);
            title = itemView.findViewById(R.id.shop_title);
            accCatPrj = itemView.findViewById(R.id.shop_acc_cat_prj);
            amount = itemView.findViewById(R.id.shop_amount);
        }
    }
}
