/*
 * Shows a flat list of transactions in a RecyclerView where each row can show a year header, a
 * month header, a day header and the transaction itself. Which parts show depends on the previous
 * row's date and on the expand flags of a year→month→day statistics tree (yearsStat). changeData
 * and setFilter store their inputs and start a TrnStatLoader, whose result reaches onStatReady; it
 * replaces visibleItems, redraws and scrolls to lastExpandedPosition. Header clicks flip a tree
 * node, then reload on expand or just redraw on collapse. Transaction clicks open an edit dialog
 * and long clicks a popup with edit, delete and repeat; each path asks the DataRefreshListener to
 * refresh when it finishes.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.blogspot.dordenix.utilslib.background.AsyncDtoLoader;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Адаптер для списка транзакций, реализованный на RecyclerView.Adapter
 */

@SuppressLint("UseSparseArrays")
public class TrnAdapter extends RecyclerView.Adapter<TrnAdapter.TrnViewHolder> {

    /**
     * Контейнер для вью
     */
    class TrnViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looks up every sub-view once so that binding only sets visibility, text and weights.
         * Each row layout (itemLayoutResId) must contain all four sections; findViewById returns
         * null for a missing id, and binding would then throw on that field.
         */
        public TrnViewHolder(@NonNull View itemView) {
            super(itemView);

            yearItem = (FrameLayout) itemView.findViewById(R.id.year_item);
            yearGramo1 = (LinearLayout) itemView.findViewById(R.id.y_gramo1);
            yearGramo2 = (LinearLayout) itemView.findViewById(R.id.y_gramo2);
            yearGramo3 = (LinearLayout) itemView.findViewById(R.id.y_gramo3);
            yearGramo4 = (LinearLayout) itemView.findViewById(R.id.y_gramo4);
            yearNegativeAmount = (TextView) itemView.findViewById(R.id.y_negativeAmount);
            yearPositiveAmount = (TextView) itemView.findViewById(R.id.y_positiveAmount);
            yearTitle = (TextView) itemView.findViewById(R.id.y_title);

            monthItem = (FrameLayout) itemView.findViewById(R.id.month_item);
            monthGramo1 = (LinearLayout) itemView.findViewById(R.id.m_gramo1);
            monthGramo2 = (LinearLayout) itemView.findViewById(R.id.m_gramo2);
            monthGramo3 = (LinearLayout) itemView.findViewById(R.id.m_gramo3);
            monthGramo4 = (LinearLayout) itemView.findViewById(R.id.m_gramo4);
            monthNegativeAmount = (TextView) itemView.findViewById(R.id.m_negativeAmount);
            monthPositiveAmount = (TextView) itemView.findViewById(R.id.m_positiveAmount);
            monthTitle = (TextView) itemView.findViewById(R.id.m_title);

            dayItem = (FrameLayout) itemView.findViewById(R.id.day_item);
            dayGramo1 = (LinearLayout) itemView.findViewById(R.id.d_gramo1);
            dayGramo2 = (LinearLayout) itemView.findViewById(R.id.d_gramo2);
            dayGramo3 = (LinearLayout) itemView.findViewById(R.id.d_gramo3);
            dayGramo4 = (LinearLayout) itemView.findViewById(R.id.d_gramo4);
            dayNegativeAmount = (TextView) itemView.findViewById(R.id.d_negativeAmount);
            dayPositiveAmount = (TextView) itemView.findViewById(R.id.d_positiveAmount);
            dayTitle = (TextView) itemView.findViewById(R.id.d_title);

            trnItem = (LinearLayout) itemView.findViewById(R.id.trn_item);
            trnAmount = (TextView) itemView.findViewById(R.id.trn_amount);
            trnTitle = (TextView) itemView.findViewById(R.id.trn_title);
            trnAccCatPrj = (TextView) itemView.findViewById(R.id.trn_acc_cat_prj);
        }

        //<editor-fold desc="Fields">
        final FrameLayout yearItem;
        /**
         * The four gramo layouts of a header form a two-sided bar: gramo1 and gramo2 share 10
         * weight units on the negative side, gramo3 and gramo4 share 10 on the positive side.
         */
        final LinearLayout yearGramo1;
        final LinearLayout yearGramo2;
        final LinearLayout yearGramo3;
        final LinearLayout yearGramo4;
        final TextView yearNegativeAmount;
        final TextView yearPositiveAmount;
        final TextView yearTitle;

        final FrameLayout monthItem;
        final LinearLayout monthGramo1;
        final LinearLayout monthGramo2;
        final LinearLayout monthGramo3;
        final LinearLayout monthGramo4;
        final TextView monthNegativeAmount;
        final TextView monthPositiveAmount;
        final TextView monthTitle;

        final FrameLayout dayItem;
        final LinearLayout dayGramo1;
        final LinearLayout dayGramo2;
        final LinearLayout dayGramo3;
        final LinearLayout dayGramo4;
        final TextView dayNegativeAmount;
        final TextView dayPositiveAmount;
        final TextView dayTitle;

        final LinearLayout trnItem;
        final TextView trnAmount;
        final TextView trnTitle;
        final TextView trnAccCatPrj;
        //</editor-fold>
    }

    /**
     * Слушатель, запрашивающий обновление данных
     */
    public interface DataRefreshListener {
        /**
         * Called after an edit or repeat dialog is dismissed and after a confirmed delete; the
         * adapter does not reload itself for those changes.
         */
        void requestDataRefresh();
    }

    /**
     * Контекст, в котором используется адаптер
     */
    final Context ctx;

    /**
     * Фрагмент, в котором используется данный адаптер
     */
    final ListTranFragment fragment;

    /**
     * Слушатель для рефреша данных при изменении данных
     */
    final DataRefreshListener dataRefreshListener;

    /**
     * Сервис для работы со счетами
     */
    volatile AccountService accountService;

    /**
     * Сервис для работы с категориями
     */
    volatile CategoryService categoryService;

    /**
     * Сервис для работы с проектами
     */
    volatile ProjectService projectService;

    /**
     * Сервис для работы с транзакциями
     */
    volatile TransactionService transactionService;

    /**
     * Кеш названий счетов для уменьшения количества запросов в БД
     */
    final Map<Long, String> accNames = new HashMap<>();

    /**
     * Кеш названий категорий для уменьшения количества запросов в БД
     */
    final Map<Long, String> catNames = new HashMap<>();

    /**
     * Кеш названий проектов для уменьшения количества запросов в БД
     */
    final Map<Long, String> prjNames = new HashMap<>();

    /**
     * Ресурс идентификатор layout для отображения элемента транзакции
     */
    @LayoutRes
    final int itemLayoutResId;

    /**
     * Дерево групировки транзакций по времени
     */
    volatile TrnStat yearsStat;

    /**
     * Транзакции найденные в БД по запросу
     */
    volatile DtoCursorWrapper<Transaction> transactions;

    /**
     * Отображаемые транзакции
     */
    volatile List<Transaction> visibleItems = new ArrayList<>();

    /**
     * Позиция в списке, к которой прокручивается список после перезагрузки, <br>
     * изначально -1.
     */
    volatile int lastExpandedPosition = -1;

    /**
     * Искомое значение, для поиска транзакции
     */
    volatile String filter = null;

    /**
     * Флаг учитывается ли фильтр при отображении транзакций
     */
    volatile boolean hasFilter = false;

    /**
     * Цвет плюсовых операций в списке
     */
    @ColorInt
    final int posTextColor;

    /**
     * Цвет минусовых операций в списке
     */
    @ColorInt
    final int negTextColor;

    /**
     * Цвет отображения не учитываемых операций
     */
    @ColorInt
    final int inactiveTextColor;

    /**
     * Валюта которая используется
     */
    volatile String currency;

    /**
     * Дата для развернутого элемента списка
     */
    volatile Calendar expandedDate;

    /**
     * Учитывать ли все транзакции
     */
    volatile boolean calcAllStat;


    /**
     * A single listener instance is handed to every loader restart, so each finished load,
     * whichever call started it, ends in onStatReady.
     */
    private AsyncDtoLoader.ResultListener<List<Transaction>> statLoaderResultListener = new AsyncDtoLoader.ResultListener<List<Transaction>>() {
        @Override
        public void onResult(@Nullable List<Transaction> result) {
            onStatReady(result);
        }
    };

    /**
     * Конструктор
     *
     * @param frg                 фрагмент
     * @param itemResourceId      реурс id лейаута для элемента списка
     * @param refreshListener     слушатель, запрашивающий обновление данных
     * @param currency            валюта
     */
    public TrnAdapter(@NonNull ListTranFragment frg, @LayoutRes int itemResourceId, @NonNull DataRefreshListener refreshListener, @NonNull String currency) {
        // The fragment must already be attached: getContext returns null otherwise, and the color
        // lookups below would throw.
        this.ctx = frg.getContext();
        this.dataRefreshListener = refreshListener;
        this.fragment = frg;
        this.itemLayoutResId = itemResourceId;
        this.currency = currency;

        posTextColor = ctx.getResources().getColor(R.color.positive_number);
        negTextColor = ctx.getResources().getColor(R.color.negative_number);
        inactiveTextColor = ctx.getResources().getColor(R.color.light_gray);

        // Stable ids come from getItemId, which returns the transaction id, so ids must be unique
        // within visibleItems.
        setHasStableIds(true);
        initServices();

    }

    /**
     * Инициализирует сервисы для работы со счетами, категориями, проектами и транзакциями.
     */
    void initServices() {
        // The services are built once per adapter and reused by binding, the dialogs and deletion.
        accountService = AccountServiceFactory.build(ctx);
        categoryService = CategoryServiceFactory.build(ctx);
        projectService = ProjectServiceFactory.build(ctx);
        transactionService = TransactionServiceFactory.build(ctx);
    }

    @Override
    public TrnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the root gets proper layout params, with attachToRoot false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(ctx).inflate(itemLayoutResId, parent, false);
        return new TrnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrnViewHolder holder, int position) {
        // The previous visible transaction is passed so headers appear only where the date
        // changes; row 0 has none, so all its boundaries count as changed.
        Transaction trn = visibleItems.get(position);
        bindDataToViews(position == 0 ? null : visibleItems.get(position - 1), trn, holder, position);
    }

    /**
     * Отображает данные на вью
     *
     * @param prevTrn  предыдущая отображаемая транзакция
     * @param trn      транзакция которая должна отображаться
     * @param holder   контейнер, на котором будут изменяться данные
     * @param position позиция элемента в списке
     */
    @SuppressLint("SetTextI18n")
    void bindDataToViews(@Nullable Transaction prevTrn, @NonNull final Transaction trn, @NonNull final TrnViewHolder holder, final int position) {
        // With no previous row, all three boundaries are treated as changed; the flags are
        // recomputed below only when a previous row exists.
        boolean yearChanged = prevTrn == null;
        boolean monthChanged = prevTrn == null;
        boolean dayChanged = prevTrn == null;

        // Calendar.getInstance uses the default time zone and locale, so grouping follows the
        // device's local calendar.
        Calendar trnDate = Calendar.getInstance();
        trnDate.setTimeInMillis(trn.getTime());
        int year = trnDate.get(Calendar.YEAR);
        int month = trnDate.get(Calendar.MONTH);
        int day = trnDate.get(Calendar.DAY_OF_MONTH);

        TrnStat yearStat = null;
        TrnStat monthStat = null;
        TrnStat dayStat = null;
        // yearsStat is null before the first load completes and right after setFilter clears it.
        // All three stats then stay null, so only year headers at boundaries can show.
        if (yearsStat != null) {
            yearStat = yearsStat.children.get(year);

            if (yearStat != null) {
                monthStat = yearStat.children.get(month);

                if (monthStat != null) {
                    dayStat = monthStat.children.get(day);
                }
            }
        }

        if (prevTrn != null) {
            Calendar prevTrnDate = Calendar.getInstance();
            prevTrnDate.setTimeInMillis(prevTrn.getTime());

            // monthChanged is tested only when dayChanged is true, and yearChanged only when
            // monthChanged is, so a coarser boundary always implies the finer ones. For two rows
            // on different days of one month, dayChanged is true and the other two are false.
            dayChanged = !TimeUtils.sameDate(prevTrnDate, trnDate);
            monthChanged = dayChanged && !TimeUtils.sameMonth(prevTrnDate, trnDate);
            yearChanged = monthChanged && !TimeUtils.sameYear(prevTrnDate, trnDate);
        }

        // Year headers show at every year boundary whatever the expansion. A month header also
        // needs its year expanded, a day header its month and year, and a transaction row all
        // three. monthStat can only be non-null when yearStat is, so the unguarded
        // yearStat.expanded reads are reached only with yearStat set.
        boolean showYear = yearChanged;
        boolean showMonth = monthChanged && yearStat != null && yearStat.expanded;
        boolean showDay = dayChanged && monthStat != null && monthStat.expanded && yearStat.expanded;
        boolean showTrn = dayStat != null && dayStat.expanded && monthStat.expanded && yearStat.expanded;

        // GONE rather than INVISIBLE, so hidden sections take no space; a row with all four hidden
        // has no visible height.
        holder.yearItem.setVisibility(showYear ? View.VISIBLE : View.GONE);
        holder.monthItem.setVisibility(showMonth ? View.VISIBLE : View.GONE);
        holder.dayItem.setVisibility(showDay ? View.VISIBLE : View.GONE);
        holder.trnItem.setVisibility(showTrn ? View.VISIBLE : View.GONE);

        // When nothing is visible, the recycled holder keeps its old listeners and text, but all
        // its sections are GONE.
        if (showYear || showMonth || showDay || showTrn) {
            // Final copies for the anonymous listeners. They are reassigned on every bind, so a
            // recycled holder always acts on this row's node and position.
            final TrnStat yearStatRef = yearStat;
            holder.yearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(yearStatRef != null) {
                        // Remembered so onStatReady scrolls back to the clicked header after the
                        // reload.
                        lastExpandedPosition = position;
                        // Expanding starts a reload with calcStat false, and the list changes only
                        // when onStatReady delivers new visible items. Collapsing just rebinds,
                        // because binding already hides the children of a collapsed node.
                        yearStatRef.reverseExpand();
                        if(yearStatRef.expanded) {
                            setLoading(true);
                            startStatisticsLoad(false);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Same toggle logic as the year header, applied to this row's month node.
            final TrnStat monthStatRef = monthStat;
            holder.monthItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(monthStatRef != null) {
                        lastExpandedPosition = position;
                        monthStatRef.reverseExpand();
                        if(monthStatRef.expanded) {
                            setLoading(true);
                            startStatisticsLoad(false);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Same toggle logic, applied to this row's day node.
            final TrnStat dayStatRef = dayStat;
            holder.dayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dayStatRef != null) {
                        lastExpandedPosition = position;
                        dayStatRef.reverseExpand();
                        if(dayStatRef.expanded) {
                            setLoading(true);
                            startStatisticsLoad(false);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            // A tap edits the transaction. Returning true from the long-click handler consumes the
            // event, so a long press opens only the popup.
            holder.trnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTransaction(trn);
                }
            });
            holder.trnItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openTransactionMenu(trn, holder.trnItem);
                    return true;
                }
            });


            // Positive amounts get an explicit "+"; zero falls into the else branch and uses the
            // negative color. Category id 1 is drawn in the inactive color unless calcAllStat is
            // set.
            if (trn.getAmount() > 0) {
                holder.trnAmount.setText("+" + StringUtils.formatMoneyCents(trn.getAmount(), currency));
                if (trn.getCategoryId() == 1 && !calcAllStat) {
                    holder.trnAmount.setTextColor(inactiveTextColor);
                } else {
                    holder.trnAmount.setTextColor(posTextColor);
                }
            } else {
                holder.trnAmount.setText(StringUtils.formatMoneyCents(trn.getAmount(), currency));
                if (trn.getCategoryId() == 1 && !calcAllStat) {
                    holder.trnAmount.setTextColor(inactiveTextColor);
                } else {
                    holder.trnAmount.setTextColor(negTextColor);
                }
            }

            // Fills the name caches on demand; binding runs on the main thread, so the first bind
            // of an uncached id queries the service there.
            updateAccCatPrjCache(trn);

            // A name is null when its service returned no entity, and that part is then left out
            // of the line below.
            String accName = accNames.get(trn.getAccountId());
            String catName = catNames.get(trn.getCategoryId());
            String prjName = prjNames.get(trn.getProjectId());
            // Parts are joined with an arrow separator, added only when text already precedes.
            // Account "Cash", no category and project "Trip" give "Cash ▶ Trip".
            StringBuilder trnAccCatPrj = new StringBuilder("");

            if (accName != null) {
                trnAccCatPrj.append(accName);
            }
            if (catName != null) {
                if (trnAccCatPrj.length() > 0) {
                    trnAccCatPrj.append(" \u25b6 ");
                }
                trnAccCatPrj.append(catName);
            }
            if (prjName != null) {
                if (trnAccCatPrj.length() > 0) {
                    trnAccCatPrj.append(" \u25b6 ");
                }
                trnAccCatPrj.append(prjName);
            }

            holder.trnAccCatPrj.setText(trnAccCatPrj.toString());
            // Blank notes show a placeholder string instead of an empty title.
            if (StringUtils.isBlank(trn.getNotes())) {
                holder.trnTitle.setText(R.string.no_trn_title);
            } else {
                holder.trnTitle.setText(trn.getNotes());
            }


            // Title and bar are filled only on boundary rows, since the header is hidden
            // everywhere else.
            if (yearChanged) {
                holder.yearTitle.setText(String.valueOf(year));
                if (yearStat != null) {
                    LinearLayout.LayoutParams yGramo1 = (LinearLayout.LayoutParams) holder.yearGramo1.getLayoutParams();
                    LinearLayout.LayoutParams yGramo2 = (LinearLayout.LayoutParams) holder.yearGramo2.getLayoutParams();
                    LinearLayout.LayoutParams yGramo3 = (LinearLayout.LayoutParams) holder.yearGramo3.getLayoutParams();
                    LinearLayout.LayoutParams yGramo4 = (LinearLayout.LayoutParams) holder.yearGramo4.getLayoutParams();

                    // Each side is weighted by this year's total against the extreme among all
                    // years (childrenMin for spending, childrenMax for income), times 10. The year
                    // with the largest spending gets gramo2 10 and gramo1 0; a year with no
                    // spending gets 0 and 10.
                    yGramo2.weight = Double.valueOf((-yearStat.negAmount) / (-yearsStat.childrenMin) * 10d).floatValue();
                    yGramo1.weight = 10 - yGramo2.weight;
                    yGramo3.weight = Double.valueOf(yearStat.posAmount / yearsStat.childrenMax * 10d).floatValue();
                    yGramo4.weight = 10 - yGramo3.weight;

                    // Setting the params back makes the views lay out again with the new weights.
                    holder.yearGramo1.setLayoutParams(yGramo1);
                    holder.yearGramo2.setLayoutParams(yGramo2);
                    holder.yearGramo3.setLayoutParams(yGramo3);
                    holder.yearGramo4.setLayoutParams(yGramo4);

                    // Headers use the no-cents format; transaction rows use formatMoneyCents.
                    holder.yearNegativeAmount.setText(StringUtils.formatMoneyNoCents(yearStat.negAmount, currency));
                    holder.yearPositiveAmount.setText("+" + StringUtils.formatMoneyNoCents(yearStat.posAmount, currency));
                }
            }
            // Months are scaled against the extremes of their own year's children. yearStat is
            // non-null here because monthStat was taken from it.
            if (monthChanged) {
                holder.monthTitle.setText(TimeUtils.formatAsMmmm(trnDate.getTime()));
                if (monthStat != null) {
                    LinearLayout.LayoutParams mGramo1 = (LinearLayout.LayoutParams) holder.monthGramo1.getLayoutParams();
                    LinearLayout.LayoutParams mGramo2 = (LinearLayout.LayoutParams) holder.monthGramo2.getLayoutParams();
                    LinearLayout.LayoutParams mGramo3 = (LinearLayout.LayoutParams) holder.monthGramo3.getLayoutParams();
                    LinearLayout.LayoutParams mGramo4 = (LinearLayout.LayoutParams) holder.monthGramo4.getLayoutParams();

                    // Same formula as the year bar: a month equal to its year's extreme fills its
                    // side, weight 10 against 0.
                    mGramo2.weight = Double.valueOf((-monthStat.negAmount) / (-yearStat.childrenMin) * 10d).floatValue();
                    mGramo1.weight = 10 - mGramo2.weight;
                    mGramo3.weight = Double.valueOf(monthStat.posAmount / yearStat.childrenMax * 10d).floatValue();
                    mGramo4.weight = 10 - mGramo3.weight;

                    holder.monthGramo1.setLayoutParams(mGramo1);
                    holder.monthGramo2.setLayoutParams(mGramo2);
                    holder.monthGramo3.setLayoutParams(mGramo3);
                    holder.monthGramo4.setLayoutParams(mGramo4);

                    holder.monthNegativeAmount.setText(StringUtils.formatMoneyNoCents(monthStat.negAmount, currency));
                    holder.monthPositiveAmount.setText("+" + StringUtils.formatMoneyNoCents(monthStat.posAmount, currency));
                }
            }
            // Days are scaled against the extremes of their month's children.
            if (dayChanged) {
                holder.dayTitle.setText(TimeUtils.formatAsDMmmmYyyy(trnDate.getTime()));
                if (dayStat != null) {
                    LinearLayout.LayoutParams dGramo1 = (LinearLayout.LayoutParams) holder.dayGramo1.getLayoutParams();
                    LinearLayout.LayoutParams dGramo2 = (LinearLayout.LayoutParams) holder.dayGramo2.getLayoutParams();
                    LinearLayout.LayoutParams dGramo3 = (LinearLayout.LayoutParams) holder.dayGramo3.getLayoutParams();
                    LinearLayout.LayoutParams dGramo4 = (LinearLayout.LayoutParams) holder.dayGramo4.getLayoutParams();

                    dGramo2.weight = Double.valueOf((-dayStat.negAmount) / (-monthStat.childrenMin) * 10d).floatValue();
                    dGramo1.weight = 10 - dGramo2.weight;
                    dGramo3.weight = Double.valueOf(dayStat.posAmount / monthStat.childrenMax * 10d).floatValue();
                    dGramo4.weight = 10 - dGramo3.weight;

                    holder.dayGramo1.setLayoutParams(dGramo1);
                    holder.dayGramo2.setLayoutParams(dGramo2);
                    holder.dayGramo3.setLayoutParams(dGramo3);
                    holder.dayGramo4.setLayoutParams(dGramo4);

                    holder.dayNegativeAmount.setText(StringUtils.formatMoneyNoCents(dayStat.negAmount, currency));
                    holder.dayPositiveAmount.setText("+" + StringUtils.formatMoneyNoCents(dayStat.posAmount, currency));
                }
            }
        }
    }

    /**
     * Заносит в  кеш значение счета категории и/или проекта для данной транзакции
     *
     * @param trn транзакция
     * @see #accNames
     * @see #catNames
     * @see #prjNames
     */
    void updateAccCatPrjCache(Transaction trn) {
        // An entry is stored only when the service returns an entity. An id that resolves to
        // nothing is queried again on every bind that needs it.
        if (!accNames.containsKey(trn.getAccountId())) {
            Account account = accountService.getAccount(trn.getAccountId());
            if (account != null) {
                accNames.put(trn.getAccountId(), account.getName());
            }
        }
        if (!catNames.containsKey(trn.getCategoryId())) {
            Category category = categoryService.getCategory(trn.getCategoryId());
            if (category != null) {
                catNames.put(trn.getCategoryId(), category.getName());
            }
        }
        if (!prjNames.containsKey(trn.getProjectId())) {
            Project project = projectService.getProject(trn.getProjectId());
            if (project != null) {
                prjNames.put(trn.getProjectId(), project.getName());
            }
        }
    }

    @Override
    public int getItemCount() {
        // visibleItems is replaced by the loader's result, which the listener declares nullable,
        // so null counts as an empty list.
        return visibleItems == null ? 0 : visibleItems.size();
    }

    /**
     * Возвращает общее количество транзакций в курсоре
     */
    public int getAllItemCount() {
        // Counts every row the query returned, not only the visible ones; 0 when there is no
        // cursor or it is no longer valid.
        return transactions != null && transactions.isValid() ? transactions.getCursor().getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Provides the stable id promised in the constructor.
        return visibleItems.get(position).getId();
    }

    /**
     * Обновление данных и перезапуск загрузки статистики.
     */
    public void changeData(@Nullable DtoCursorWrapper<Transaction> data, @NonNull String currency, @Nullable Calendar expandedDate, boolean calcAllStatistics) {
        // The old visibleItems stay on screen until the restarted load reaches onStatReady; the
        // new currency and calcAllStat apply from the next bind.
        this.transactions = data;
        this.currency = currency;
        this.expandedDate = expandedDate;
        calcAllStat = calcAllStatistics;
        startStatisticsLoad(true);
    }

    /**
     * Проверка транзакции на соответсвие отображенияна учитывая {@link #filter}.
     *
     * @param trn транзакция
     * @return true - если проходит через фильтр и должны отображаться
     * @see #visibleItems
     */
    boolean isMeetSearchFilter(@NonNull Transaction trn) {
        // filter must be non-null here, because startsWith would throw on null; setFilter stores
        // it lowercased. The amount matches if the decimal string of its absolute value starts
        // with the filter, and the notes if their lowercase form contains it. Filter "12" matches
        // amount -1250 ("1250") or notes "Paid 12 items".
        boolean result = true;
        String trnAmoStr = String.valueOf(Math.abs(trn.getAmount()));
        String trnNotes = trn.getNotes() == null ? null : trn.getNotes().toLowerCase();

        if (!trnAmoStr.startsWith(filter) && (trnNotes == null || !trnNotes.contains(filter))) {
            result = false;
        }

        return result;
    }

    /**
     * Повтроить транзакцию
     *
     * @param trn транзакция
     */
    void repeatTransaction(@NonNull Transaction trn) {
        // A repeat builds a new transaction: no id, the current time, the absolute amount, and the
        // same account, category, project and comment.
        NewTranFragment newTranFragment = new NewTranFragment();
        NewTransaction data = new NewTransaction();
        data.setTransactionId(null);
        data.setTrnDate(Calendar.getInstance());
        data.setAmount(Math.abs(trn.getAmount()));
        data.setAccount(accountService.getAccount(trn.getAccountId()));
        data.setCategory(categoryService.getCategory(trn.getCategoryId()));
        data.setProject(projectService.getProject(trn.getProjectId()));
        data.setComment(trn.getNotes());

        boolean debtorMode = false;
        // Category id 2 or a credit project opens the form in debtor mode. A project the service
        // cannot resolve counts as not credit.
        if (trn.getCategoryId() == 2L || (data.getProject() != null && data.getProject().getCredit())) {
            debtorMode = true;
        }

        // The arguments differ from editTransaction only in the data passed and in the first
        // boolean, false here and true there.
        Bundle params = NewTranFragment.prepareParams(data,
                NewTranFragment.HeaderType.DATE_SELECT,
                null,
                null,
                debtorMode ? NewTranFragment.TransactionMode.DEBTOR : NewTranFragment.TransactionMode.NORMAL,
                false,
                false,
                NewTranFragment.FIXED_NONE
        );
        newTranFragment.setArguments(params);

        // The refresh is requested on every dismissal, whether or not anything was saved.
        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                dataRefreshListener.requestDataRefresh();
            }
        });
        // Shown through the host fragment's FragmentManager, tagged with the dialog's class name.
        newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
    }

    /**
     * Редактировать транзакцию
     *
     * @param trn транзакция
     */
    void editTransaction(@NonNull Transaction trn) {
        NewTranFragment newTranFragment = new NewTranFragment();
        NewTransaction data = new NewTransaction();
        // Id, creation and modification times and sync uuid are carried over so the form works on
        // the existing record rather than a new one.
        data.setTransactionId(trn.getId());
        data.setCreateTime(trn.getCreateTime());
        data.setLastModifyTime(trn.getLastModifyTime());
        data.setSyncUuid(trn.getSyncUuid());
        data.setTrnDate(TimeUtils.fromUnixTime(trn.getTime()));
        // Unlike repeatTransaction, the amount keeps its sign here.
        data.setAmount(trn.getAmount());
        data.setAccount(accountService.getAccount(trn.getAccountId()));
        data.setCategory(categoryService.getCategory(trn.getCategoryId()));
        data.setProject(projectService.getProject(trn.getProjectId()));
        data.setComment(trn.getNotes());

        boolean debtorMode = false;
        if (trn.getCategoryId() == 2L || (data.getProject() != null && data.getProject().getCredit())) {
            debtorMode = true;
        }

        Bundle params = NewTranFragment.prepareParams(data,
                NewTranFragment.HeaderType.DATE_SELECT,
                null,
                null,
                debtorMode ? NewTranFragment.TransactionMode.DEBTOR : NewTranFragment.TransactionMode.NORMAL,
                true,
                false,
                NewTranFragment.FIXED_NONE
        );
        newTranFragment.setArguments(params);

        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                dataRefreshListener.requestDataRefresh();
            }
        });
        newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
    }

    /**
     * Удалить транзакцию
     *
     * @param trn транзакция
     */
    void deleteTransaction(@NonNull final Transaction trn) {
        // Nothing is removed until the user confirms; "no" does nothing.
        UIUtils.showYesNoDialog(ctx,
                R.string.trn_del_dlg_header,
                R.string.trn_del_dlg_txt,
                null,
                new UIUtils.YesNoListener() {
                    @Override
                    public void yes() {
                        // Removal happens in the confirm callback, and the refresh request follows
                        // it so the list reloads without the row.
                        transactionService.removeTransaction(trn.getId());
                        dataRefreshListener.requestDataRefresh();
                    }

                    @Override
                    public void no() {
                    }
                }
        );
    }

    /**
     * Открыть меню для редактирования, удаления или повтора транзакции
     *
     * @param trn               транзакция
     * @param viewToDisplayMenu вью, к которой привязывается меню
     */
    void openTransactionMenu(@NonNull final Transaction trn, @NonNull View viewToDisplayMenu) {
        PopupMenu popupMenu = new PopupMenu(ctx, viewToDisplayMenu);
        Menu menu = popupMenu.getMenu();
        // Item ids 1, 2 and 3 are what the click listener dispatches on. The order arguments place
        // repeat (order 2) between edit (1) and delete (3).
        menu.add(1, 1, 1, ctx.getString(R.string.trn_menu_edit));
        menu.add(1, 2, 3, ctx.getString(R.string.trn_menu_delete));
        menu.add(1, 3, 2, ctx.getString(R.string.trn_menu_repeat));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    editTransaction(trn);
                } else if (item.getItemId() == 2) {
                    deleteTransaction(trn);
                } else if (item.getItemId() == 3) {
                    repeatTransaction(trn);
                }
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Установить фильтр на содержимое транзакции
     *
     * @param filter строка поиска
     * @see #hasFilter
     * @see #filter
     * @see #visibleItems
     */
    void setFilter(@Nullable String filter) {
        // A filter equal to the current one ignoring case, or both null, returns early so no
        // reload starts.
        if ((this.filter == null && filter == null) ||
                (this.filter != null && filter != null && this.filter.equalsIgnoreCase(filter))
                ) {
            return;
        }
        this.filter = filter == null ? null : filter.toLowerCase();
        // A blank filter is stored but leaves hasFilter false.
        hasFilter = !StringUtils.isBlank(this.filter);
        // The tree is dropped before the restart with calcStat true. Until the result arrives,
        // binding shows only year headers at boundaries.
        yearsStat = null;

        setLoading(true);
        startStatisticsLoad(true);
    }

    void startStatisticsLoad(boolean calcStat) {
        // A new loader object is made for each request, with the fragment's LoaderManager and this
        // adapter.
        TrnStatLoader loader = new TrnStatLoader(ctx, fragment.getLoaderManager(), this, calcStat);
        loader.restartLoader(statLoaderResultListener);
    }

    void onStatReady(List<Transaction> newData) {
        // The loader's list replaces the visible items wholesale, hence notifyDataSetChanged
        // rather than per-item updates.
        setLoading(false);
        visibleItems = newData;
        notifyDataSetChanged();
        fragment.trnList.layoutManager.scrollToPosition(lastExpandedPosition);
    }

    /**
     * The loading indicator belongs to the fragment's list view, so fragment.trnList must be set
     * before any load starts.
     */
    void setLoading(boolean isLoad) {
        fragment.trnList.setLoading(isLoad);
    }
}
