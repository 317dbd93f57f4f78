/*
 * Hosts the categories screen: onCreateView builds the menu controller, voice input, category
 * list, floating button and tooltips, and onDestroyView releases them. The list and its current
 * parentCategoryId are the shared state that currency changes, merges and new transactions reload
 * from. Scrolling the list hides or shows the button. The back button is routed to the list, which
 * can step up to the parent category. Recognized voice input opens a new-transaction dialog
 * prefilled from the recognized transaction.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.okmoney.ui.generic.MergeFragment;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.okmoney.ui.generic.tooltips.ToolTips;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.okmoney.ui.generic.voice.WifeVoiceInput;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.okmoney.ui.main.OnTitleUpdated;
import com.blogspot.dordenix.utilslib.view.ContentManager;

import java.util.Calendar;

public class CategoriesFragment extends Fragment implements ContentManager.EventsListener {

    /**
     * View-related fields are set in onCreateView and cleared in onDestroyView. reportsCurrency is
     * kept across that, because initCategoriesList loads it only when it is null.
     */
    CategoriesList categoriesList = null;
    MainMenuController mainMenuController = null;
    CategoriesFabs fabs = null;
    CoordinatorLayout rootView = null;
    OnTitleUpdated activityTitleCallback = null;
    String reportsCurrency = null;

    WifeVoiceInput wifeVoiceInput = null;

    ToolTips toolTips = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainMenuController = new MainMenuController(this);
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_categories, container, false);

        // The list's scroll callbacks use fabs, which initFabs sets right after.
        // CategoriesFabs.init needs rootView to be inflated already.
        initWifeVoice();
        initCategoriesList();
        initFabs();
        initToolTips();

        return rootView;
    }

    void initToolTips() {
        toolTips = new ToolTips(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mainMenuController.prepareCategoriesMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        showToolTipIfNeeded();
    }

    /**
     * Runs on the main thread 500 ms after resume. The null check skips the tooltip if the view
     * was destroyed in the meantime, since onDestroyView clears toolTips.
     */
    void showToolTipIfNeeded() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toolTips != null) {
                    toolTips.showLongClickCatToSubToolTip();
                }
            }
        }, 500l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_currency) {
            // The currency popup opens only when showCurrencyBtnToolTip returns false. It is
            // anchored to the activity view that has the menu item's ID and starts with the
            // current report currency checked.
            if (!toolTips.showCurrencyBtnToolTip()) {
                showCurrenciesPopup(getActivity().findViewById(id), reportsCurrency);
            }
        } else if (id == R.id.action_merge) {
            showMergeDialog();
        } else {
            // Other items go to the default handling, and its result is returned.
            isProcessed = super.onOptionsItemSelected(item);
        }

        return isProcessed;
    }

    /**
     * Once the merge finishes, the list reloads at the level currently shown.
     */
    void showMergeDialog() {
        MergeFragment mergeFragment = new MergeFragment();
        Bundle args = new Bundle();

        args.putSerializable(MergeFragment.TYPE_ARG, MergeFragment.Type.CATEGORIES);
        mergeFragment.setArguments(args);
        mergeFragment.setOnMergeListener(new MergeFragment.OnMergeListener() {
            @Override
            public void mergeCompleted() {
                categoriesList.startCategoriesLoader(categoriesList.parentCategoryId);
            }
        });

        mergeFragment.show(getFragmentManager(), MergeFragment.class.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivityTitleCallback();
    }

    /**
     * Caches the host activity cast to OnTitleUpdated; a host that does not implement it fails
     * with a ClassCastException naming its class. Because onAttach calls this, a wrong host fails
     * as soon as the fragment attaches.
     */
    public OnTitleUpdated getActivityTitleCallback() {
        if (activityTitleCallback == null) {
            try {
                activityTitleCallback = (OnTitleUpdated) getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().getClass().getName() + " must implement OnTitleUpdated callback");
            }
        }

        return activityTitleCallback;
    }

    @Override
    public void onDestroyView() {
        // Releases voice input and the list before dropping the references. reportsCurrency is
        // kept, so a recreated view keeps the chosen currency.
        toolTips = null;
        wifeVoiceInput.invalidate();
        wifeVoiceInput = null;
        rootView = null;
        categoriesList.invalidate();
        categoriesList = null;
        mainMenuController = null;
        fabs = null;
        activityTitleCallback = null;

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results consumed by the voice input stop here; other results need no handling.
        if (wifeVoiceInput.isProcessedResult(requestCode, resultCode, data)) return;
    }

    @Override
    public boolean onActivityEvent(ContentManager.Event event, Bundle params) {
        // Only back presses are handled, returning the list's answer for them; every other event
        // returns false.
        return ContentManager.Event.BACK_BUTTON_PRESSED == event ? categoriesList.navigateUpToParentCategory() : false;
    }

    void initCategoriesList() {
        if (reportsCurrency == null) {
            // The main currency from settings is used only when no report currency has been chosen
            // yet.
            reportsCurrency = SettingsServiceFactory.buildReadOnly(getContext()).getMainCurrency();
        }
        categoriesList = new CategoriesList(this, new RecyclerViewActions.OnScrollListener() {
            @Override
            public void onBottomEdgeReached() {
                // The button hides when the list reaches its bottom edge and returns when
                // scrolling stops. Each visibility check avoids repeating an animation that
                // already ran.
                if (!fabs.isHidden()) {
                    fabs.animateHide();
                }
            }

            @Override
            public void onScrollStop() {
                if (fabs.isHidden()) {
                    fabs.animateShow();
                }
            }
        });
        categoriesList.init();
    }

    void initFabs() {
        fabs = new CategoriesFabs(this);
        fabs.init();
    }

    /**
     * Adds each currency from Currencies as a checkable item whose ID and order are i + 1, so item
     * 1 is CURRENCY_SYMBOLS[0]. The group is single-choice, and the item matching the current
     * symbol starts checked.
     */
    void showCurrenciesPopup(@NonNull View v, @NonNull String checkedCurSymbol) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        Menu menu = popupMenu.getMenu();

        for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
            MenuItem menuItem = menu.add(1, i + 1, i + 1, Currencies.CURRENCY_SYMBOLS[i] + " - " + Currencies.CURRENCY_NAMES[i]);
            if (checkedCurSymbol.equals(Currencies.CURRENCY_SYMBOLS[i])) {
                menuItem.setChecked(true);
            }
        }
        menu.setGroupCheckable(1, true, true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item ID minus one maps back to the symbol index, e.g. ID 3 gives
                // CURRENCY_SYMBOLS[2]. The list then reloads at the current level in the new
                // currency.
                reportsCurrency = Currencies.CURRENCY_SYMBOLS[item.getItemId() - 1];
                categoriesList.startCategoriesLoader(categoriesList.parentCategoryId);
                return true;
            }
        });
        popupMenu.show();
    }

    void initWifeVoice() {
        wifeVoiceInput = new WifeVoiceInput(this, new WifeVoiceInput.OnVoiceResultListener() {
            @Override
            public void onRecognized(@NonNull Transaction trn) {
                openNewTransactionDlg(trn);
            }
        });
    }

    /**
     * Prefills a new transaction from the recognized one: the current date and time, its amount
     * and notes, and the account, category and project looked up by ID through the list's
     * services.
     */
    void openNewTransactionDlg(@NonNull Transaction trn) {
        NewTranFragment newTranFragment = new NewTranFragment();
        NewTransaction data = new NewTransaction();

        data.setTrnDate(Calendar.getInstance());
        data.setAmount(trn.getAmount());
        data.setAccount(categoriesList.catAdapter.accountService.getAccount(trn.getAccountId()));
        data.setCategory(categoriesList.categoryService.getCategory(trn.getCategoryId()));
        data.setProject(categoriesList.catAdapter.projectService.getProject(trn.getProjectId()));
        data.setComment(trn.getNotes());

        Bundle params = NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT,
                null, null, NewTranFragment.TransactionMode.NORMAL, false, false,
                NewTranFragment.FIXED_CAT);

        newTranFragment.setArguments(params);
        // Closing the transaction dialog reloads the list at the current level.
        newTranFragment.setDismissListener(new NewTranFragment.DismissListener() {
            @Override
            public void onDismissed() {
                categoriesList.startCategoriesLoader(categoriesList.parentCategoryId);
            }
        });
        newTranFragment.show(getFragmentManager(), NewTranFragment.class.getName());
    }
}
