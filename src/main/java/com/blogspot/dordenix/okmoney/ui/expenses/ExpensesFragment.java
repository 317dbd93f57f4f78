/*
 * Hosts the expenses screen: it builds the services, the charts, the icons, the bottom panel and
 * the floating buttons in onCreateView, and routes menu, back-button and activity-result events to
 * them. The report currency chosen here drives both the chart reload and a background balance
 * task, whose result is posted to the main thread and shown as the activity subtitle. A recognized
 * voice transaction is copied into the bottom panel's new-transaction form for the user to
 * correct. onDestroyView unsubscribes from results and clears every view-bound field, and the
 * delayed or posted callbacks check for those nulls before touching the views.
 */
package com.blogspot.dordenix.okmoney.ui.expenses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.accounts.ExchangeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.tooltips.ToolTips;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.okmoney.ui.main.OnTitleUpdated;
import com.blogspot.dordenix.okmoney.ui.main.ShortcutLauncher;
import com.blogspot.dordenix.okmoney.ui.photos.ChequePhotoCapture;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.blogspot.dordenix.utilslib.view.ContentManager;
import com.blogspot.dordenix.utilslib.view.CustomToast;

import java.util.List;

public class ExpensesFragment extends Fragment implements ContentManager.EventsListener {

    CoordinatorLayout rootView = null;
    MainMenuController mainMenuController = null;
    ExpensesFabs fabs = null;
    ExpensesBottomPanel bottomPanel = null;
    ChequePhotoCapture photoApp = null;
    CustomToast toast = null;
    /**
     * Symbol of the currency used for charts and the balance. It is not cleared in onDestroyView,
     * so a choice made in the popup survives view recreation for as long as this fragment instance
     * lives.
     */
    String reportsCurrency = null;
    ExpensesCharts expensesCharts = null;
    CategoriesIcons categoriesIcons = null;
    /**
     * Resolved in onAttach and cleared in onDestroyView; code should read it through
     * getActivityTitleCallback, which resolves it again when it is null.
     */
    OnTitleUpdated  activityTitleCallback = null;
    WifeVoiceInput wifeVoiceInput = null;
    AccountService accountService = null;
    CategoryService categoryService = null;
    ProjectService projectService = null;
    ToolTips toolTips = null;
    /**
     * Runs the balance computation as a short background task; it is subscribed in
     * initBalanceLoader and unsubscribed in onDestroyView.
     */
    ShortTaskEnqueuer<Long> balanceLoader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The order matters: initCurrencies and initBalanceLoader must run before
        // requestBalanceUpdate, and processShortcutActionIfNeed needs rootView and fabs already
        // set.
        mainMenuController = new MainMenuController(this);
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_main, container, false);
        photoApp = new ChequePhotoCapture(this);
        toast = new CustomToast(getContext(), R.drawable.shape_colored_toast, R.attr.textColorInverse);
        initServices();
        initWifeVoice();
        initCurrencies();
        initBalanceLoader();
        requestBalanceUpdate();
        initBottomPanel();
        initFABs();
        initExpensesCharts();
        initCatIcons();
        processShortcutActionIfNeed();
        initToolTips();
        return rootView;
    }

    void initToolTips() {
        toolTips = new ToolTips(getActivity());
    }

    void initServices() {
        accountService = AccountServiceFactory.build(getContext());
        categoryService = CategoryServiceFactory.build(getContext());
        projectService = ProjectServiceFactory.build(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo capture is checked first; the voice input result is tested only when the request
        // is not a successful capture.
        if (photoApp.isCaptureResultSuccess(requestCode, resultCode)) {
            photoApp.savePhoto();
            toast.show(R.string.photo_added);
        } else if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolTips.showBottomBarToolTip();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mainMenuController.prepareExpensesMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityTitleCallback = getActivityTitleCallback();
    }

    @Override
    public void onDestroyView() {
        balanceLoader.unSubscribeFromResults(getContext());
        toolTips = null;
        wifeVoiceInput.invalidate();
        wifeVoiceInput = null;
        expensesCharts.invalidate();
        activityTitleCallback = null;
        expensesCharts = null;
        categoriesIcons.invalidate();
        categoriesIcons = null;
        rootView = null;
        bottomPanel = null;
        fabs = null;
        mainMenuController = null;
        photoApp = null;
        toast = null;
        removeAllChildFragments();
        super.onDestroyView();
    }

    @Override
    public boolean onActivityEvent(ContentManager.Event event, Bundle params) {
        // Short-circuits, so the charts go back to the parent category only when the bottom panel
        // was not collapsed by this press; any other event returns false.
        return ContentManager.Event.BACK_BUTTON_PRESSED == event
               && (bottomPanel.collapse() || expensesCharts.returnToParentCategory());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_take_photo) {
            fabs.takePhotoPressed();
        } else if (id == R.id.action_currency) {
            // While the tooltip is being shown it takes the tap, and the popup opens only on a tap
            // when no tooltip appears; the anchor view is looked up in the activity by the menu
            // item id.
            if (!toolTips.showCurrencyBtnToolTip()) {
                showCurrenciesPopup(getActivity().findViewById(id), reportsCurrency);
            }
        } else if (id == R.id.action_swap_exp_mode) {
            expensesCharts.swapExpensesMode();
        } else if (id == R.id.action_exchange) {
            openExchangeDlg();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public OnTitleUpdated getActivityTitleCallback() {
        // Lazy cast of the hosting activity; the rethrown exception names the activity class so a
        // host missing the interface fails with a clear message.
        if (null == activityTitleCallback) {
            try {
                activityTitleCallback = (OnTitleUpdated) getActivity();
            } catch(ClassCastException e) {
                throw new ClassCastException(getActivity().getClass().getName() + " must implement OnTitleUpdated callback");
            }
        }
        return activityTitleCallback;
    }

    void initExpensesCharts() {
        expensesCharts = new ExpensesCharts(this);
        expensesCharts.init();
    }

    void initCatIcons() {
        categoriesIcons = new CategoriesIcons(this);
        categoriesIcons.init();
    }

    void initCurrencies() {
        // Reads the main currency from settings only on the first view creation, keeping any
        // currency picked later.
        if (reportsCurrency == null) {
            reportsCurrency = SettingsServiceFactory.buildReadOnly(getContext()).getMainCurrency();
        }
    }

    void openNewTransactionDialog(@NonNull Transaction trn) {
        // Fills the form with the voice transaction and then expands the panel; bottomPanel and
        // the services must already be initialized.
        NewTranFragment newTrnFragment = bottomPanel.newTranFragment;
        // Sync the transaction data to newTrnFragment data and it's UI
        newTrnFragment.getData().setAccount(accountService.getAccount(trn.getAccountId()));
        // Category id 2 leaves the form's current category untouched. Id 1 first asks for category
        // 3 and uses category 1 only when the service returns null for 3; any other id is looked
        // up directly.
        if (trn.getCategoryId() == 2L) {
            // nothing to set to newTrnFragment
        } else if (trn.getCategoryId() == 1L) {
            // try to set category 3 first
            newTrnFragment.getData().setCategory(categoryService.getCategory(3L));
            if (newTrnFragment.getData().getCategory() == null) {
                // if no such category then fall back to category 1
                newTrnFragment.getData().setCategory(categoryService.getCategory(1L));
            }
        } else {
            newTrnFragment.getData().
                    setCategory(categoryService.getCategory(trn.getCategoryId()));
        }
        Project project = projectService.getProject(trn.getProjectId());
        // A null project is written into the form, clearing it, while a project whose credit flag
        // is set is skipped and the form keeps its previous project.
        if (project == null || !project.getCredit()) {
            // credit projects are not set
            newTrnFragment.getData().setProject(project);
        }
        newTrnFragment.getData().setAmount(trn.getAmount());
        newTrnFragment.getData().setComment(trn.getNotes());
        // The transaction time is a Unix timestamp, converted through TimeUtils to the form's date
        // type.
        newTrnFragment.getData().setTrnDate(TimeUtils.fromUnixTime(trn.getTime()));
        // Pushes the data object into the form widgets; without it the setters above would not
        // show on screen.
        newTrnFragment.syncDataToView();
        // bring it up to make user able to correct and save the data
        bottomPanel.setCollapsed(false);
    }

    void initWifeVoice() {
        wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
            @Override
            public void onRecognized(@NonNull Transaction trn) {
                openNewTransactionDialog(trn);
            }
        });
    }

    void removeAllChildFragments() {
        // remove all the child fragments
        FragmentManager cfm = getChildFragmentManager();
        FragmentTransaction cft = cfm.beginTransaction();
        // The support FragmentManager may return null here, hence the check. Only child fragments
        // are removed, so the exchange dialog, shown with the parent manager, is not affected.
        List<Fragment> fragments = cfm.getFragments();
        if (fragments != null) {
            for(Fragment fragment : fragments) {
                cft.remove(fragment);
            }
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws once the state has
        // been saved, which can already be the case while the view is being destroyed.
        cft.commitAllowingStateLoss();
    }

    void initBottomPanel() {
        bottomPanel = new ExpensesBottomPanel(this);
        bottomPanel.init();
    }

    void initFABs() {
        fabs = new ExpensesFabs(this);
        fabs.init();
    }

    /**
     * Handles a launcher shortcut passed in the arguments by pressing the matching floating button
     * after 300 ms.
     */
    void processShortcutActionIfNeed() {
        Bundle args = getArguments();
        if (args != null) {
            final String launcherAction = args.getString(ShortcutLauncher.PARAM_ACTION);
            if (launcherAction != null) {
                // remove the action so it is processed just a single time
                args.remove(ShortcutLauncher.PARAM_ACTION);
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // press the FABs only if views still exist
                        if (fabs != null && rootView != null) {
                            if (ShortcutLauncher.ACTION_VOICE.equals(launcherAction)) {
                                fabs.micRecognitionPressed();
                            } else if (ShortcutLauncher.ACTION_ADD_INCOME.equals(launcherAction)) {
                                fabs.manualInputPressed();
                            } else if (ShortcutLauncher.ACTION_TAKE_PHOTO.equals(launcherAction)) {
                                fabs.takePhotoPressed();
                            }
                        }
                    }
                }, 300);
            }
        }
    }

    void showCurrenciesPopup(@NonNull final View v, @NonNull final String checkedCurSymbol) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        Menu menu = popupMenu.getMenu();
        for(int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; ++i)
        {
            // Item ids and orders are the array index plus one, so symbol index 0 becomes id 1;
            // the click listener subtracts one to get back to the index. CURRENCY_NAMES must be at
            // least as long as CURRENCY_SYMBOLS.
            MenuItem menuItem = menu.add(1, i + 1, i + 1, Currencies.CURRENCY_SYMBOLS[i] + " - " + Currencies.CURRENCY_NAMES[i]);
            if (checkedCurSymbol.equals(Currencies.CURRENCY_SYMBOLS[i])) {
                menuItem.setChecked(true);
            }
        }
        // Group 1 is made exclusive, so it shows as radio choices with only the current currency
        // checked.
        menu.setGroupCheckable(1, true, true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Picking a currency stores it, then reloads the charts and requests a new balance
                // in that currency.
                reportsCurrency = Currencies.CURRENCY_SYMBOLS[item.getItemId() - 1];
                expensesCharts.reloadData(true);
                requestBalanceUpdate();
                return true;
            }
        });

        popupMenu.show();
    }

    void initBalanceLoader() {
        balanceLoader = new ShortTaskEnqueuer<>();
        balanceLoader.subscribeOnResults(getContext());
    }

    void requestBalanceUpdate() {
        // Created on the calling thread but bound to the main looper, so the subtitle update
        // always runs on the main thread, whatever thread delivers the task result.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        balanceLoader.enqueueTask(getContext(), new BalanceLoadTask(reportsCurrency),
                new ShortTaskEnqueuer.ResultListener<Long>() {
                    @Override
                    public void onResultReceived(@NonNull String taskId, @Nullable final Long result,
                                                 @NonNull Context ctx) {
                        // A null result is ignored and the subtitle keeps its old value.
                        if (result != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // update the subtitle only if the view still exists
                                    if (rootView == null) {
                                        return;
                                    }
                                    // reportsCurrency is read when the runnable runs, not when the
                                    // task was enqueued. The amount is formatted without cents and
                                    // placed into the currency_total_balance string; the title
                                    // argument passed on is null.
                                    String balance = StringUtils.formatMoneyNoCents(result.doubleValue(), reportsCurrency);
                                    String subtitle = getString(R.string.currency_total_balance, balance);
                                    getActivityTitleCallback().onTitleUpdated(null, subtitle);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows the exchange dialog through the parent fragment manager; it is not a child fragment of
     * this one.
     */
    void openExchangeDlg() {
        ExchangeFragment exchangeFragment = new ExchangeFragment();
        exchangeFragment.setOnExchangeListener(new ExchangeFragment.OnExchangeListener() {
            @Override
            public void exchangeCanceled() {
                // nothing to do
            }

            @Override
            public void exchangeCompleted() {
                // After an exchange the charts and the balance are refreshed the same way as after
                // a currency change.
                expensesCharts.reloadData(true);
                requestBalanceUpdate();
            }
        });
        exchangeFragment.show(getFragmentManager(), ExchangeFragment.class.getName());
    }
}
