/*
 * Drives the filter header of the transaction list: account, category, project and currency
 * selectors that write their choice into the parent's shared data and then refresh parent.trnList.
 * Services are built in the constructor, views are bound by attachViews, listeners are set by
 * initControls, and syncDataToView turns the stored ids back into labels. The account, category
 * and project popups put an "all" entry in group 1 and real items in group 2, using entity ids as
 * item ids so a click maps straight back to a lookup. Choosing "all" stores a null id.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.util.Currencies;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.util.List;

public class Header {

	final ListTranFragment parent;
	
	CardView headerTitleRoot;
	TextView header;
	ImageView currencySelectBtn;
	TextView accSelect;
	TextView prjSelect;
	TextView catSelect;

	/**
	 * Built once in the constructor from parent.getContext(), so Header has to be created while
	 * the fragment has a context.
	 */
	AccountService accountService;
	CategoryService categoryService;
	ProjectService projectService;

	public Header(ListTranFragment parent) {
		this.parent = parent;

		initServices();
	}

	void attachViews(@NonNull View rootView) {
		headerTitleRoot = (CardView) rootView.findViewById(R.id.hdr_ttl);
		header = (TextView)rootView.findViewById(R.id.header);
		currencySelectBtn = (ImageView)rootView.findViewById(R.id.currency_select);
		accSelect = (TextView)rootView.findViewById(R.id.acc_select);
		prjSelect = (TextView)rootView.findViewById(R.id.prj_select);
		catSelect = (TextView)rootView.findViewById(R.id.cat_select);
	}

	void initServices() {
		accountService = AccountServiceFactory.build(parent.getContext());
		categoryService = CategoryServiceFactory.build(parent.getContext());
		projectService = ProjectServiceFactory.build(parent.getContext());
	}

	void initControls() {
		// The title card shows only in modal dialog mode and is hidden when the list is embedded.
		headerTitleRoot.setVisibility(parent.modalDialogMode ? View.VISIBLE : View.GONE);

		// A missing currency is filled with the main currency from settings, so
		// showCurrenciesPopup always has a symbol to compare against.
		if (parent.data.getCurrency() == null) {
			parent.data.setCurrency(SettingsServiceFactory.buildReadOnly(parent.getContext()).getMainCurrency());
		}

		accSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsPopup(parent.data.getAccountId());
			}
		});
		catSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesPopup(parent.data.getCategoryId());
			}
		});
		prjSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProjectsPopup(parent.data.getProjectId());
			}
		});
		currencySelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrenciesPopup(currencySelectBtn, parent.data.getCurrency());
			}
		});
	}

	void syncDataToView() {
		// Each stored id is looked up again. A null id, or a lookup that returns null, reaches the
		// setter's null branch, which also writes null back into data.
		setAccount(parent.data.getAccountId() == null ? null : accountService.getAccount(parent.data.getAccountId()));
		setCategory(parent.data.getCategoryId() == null ? null : categoryService.getCategory(parent.data.getCategoryId()));
		setProject(parent.data.getProjectId() == null ? null : projectService.getProject(parent.data.getProjectId()));
	}

	@SuppressLint("SetTextI18n")
	void setAccount(@Nullable Account acc) {
		if (acc == null) {
			parent.data.setAccountId (null);
			accSelect.setText(parent.getString(R.string.all) + "  \u25B6");
			currencySelectBtn.setVisibility(View.VISIBLE);
		} else {
			parent.data.setAccountId(acc.getId());
			accSelect.setText(acc.getName() + "  \u25B6");
			currencySelectBtn.setVisibility(View.GONE);
			parent.data.setCurrency(acc.getCurrency());
		}
	}

	@SuppressLint("SetTextI18n")
	void setCategory(@Nullable Category cat) {
		if (cat == null) {
			parent.data.setCategoryId(null);
			catSelect.setText(parent.getString(R.string.all) + "  \u25B6");
		} else {
			parent.data.setCategoryId(cat.getId());
			catSelect.setText(cat.getName() + "  \u25B6");
		}
	}

	/**
	 * Unlike the account and category labels, the project label gets no arrow suffix.
	 */
	void setProject(@Nullable Project prj) {
		if (prj == null) {
			parent.data.setProjectId(null);
			prjSelect.setText(R.string.all);
		} else {
			parent.data.setProjectId(prj.getId());
			prjSelect.setText(prj.getName());
		}
	}

	void showAccountsPopup(@Nullable Long currentlySelectedId) {
		PopupMenu popupMenu = new PopupMenu(parent.getContext(), accSelect);
		Menu menu = popupMenu.getMenu();

		MenuItem allMenuItem = menu.add(1, 1, 1, parent.getString(R.string.all));
		if (currentlySelectedId == null) {
			 allMenuItem.setChecked(true);
		}

		// Iterates the account cursor with one reused Account, so only its id and name are read
		// before the next row overwrites it.
		DtoCursorWrapper<Account> allAccounts = accountService.getAccounts(null);
		Account acc = new Account();
		int order = 1;
		while (allAccounts.moveToNext()) {
			allAccounts.populateFromCurrentRow(acc);
			// Menu item ids are ints, so the long id is narrowed here and widened again in the
			// click handler. It round-trips only for ids within int range.
			int intId = Long.valueOf(acc.getId()).intValue();
			MenuItem menuItem = menu.add(2, intId, order, acc.getName());
			if (currentlySelectedId != null && currentlySelectedId.equals(acc.getId())) {
				menuItem.setChecked(true);
			}
			order++;
		}
		// The cursor is closed once the menu is built; the click handler looks the account up
		// again instead of reading the cursor.
		allAccounts.close();

		// Checkable state is enabled after the items are added; each group is exclusive on its
		// own.
		menu.setGroupCheckable(1, true, true);
		menu.setGroupCheckable(2, true, true);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Group 1 holds only the "all" entry, so any other group means a real account id.
				boolean all = item.getGroupId() == 1;
				if (all) {
					setAccount(null);
				} else {
					long selectedAccId = item.getItemId();
					setAccount(accountService.getAccount(selectedAccId));
				}
				// The list is re-queried right after the filter changes.
				parent.trnList.syncDataToView();
				return true;
			}
		});

		popupMenu.show();
	}

    void showCategoriesPopup(@Nullable Long currentlySelectedId) {
        PopupMenu popupMenu = new PopupMenu(parent.getContext(), catSelect);
        Menu menu = popupMenu.getMenu();

        MenuItem allMenuItem = menu.add(1, 1, 1, parent.getString(R.string.all));
        if (currentlySelectedId == null) {
             allMenuItem.setChecked(true);
        }

        // Each top-level category is walked depth-first, and lastUsedPosition is threaded through
        // so children follow their parent in order. A null selection becomes 0L, so only a
        // category with id 0 would show as checked.
        List<Category> topLevelItems = categoryService.getCategoriesAtLevel(0);
        int lastUsedPosition = 0;
        for (Category topItem: topLevelItems) {
            lastUsedPosition = populateCategoriesMenu(menu, topItem, currentlySelectedId == null ? 0L : currentlySelectedId, lastUsedPosition, 0);
        }

        menu.setGroupCheckable(1, true, true);
        menu.setGroupCheckable(2, true, true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean all = item.getGroupId() == 1;
                if (all) {
                    setCategory(null);
                } else {
                    long selectedCatId = item.getItemId();
                    setCategory(categoryService.getCategory(selectedCatId));
                }
				parent.trnList.syncDataToView();
                return true;
            }
        });

        popupMenu.show();
    }


	void showProjectsPopup(@Nullable Long currentlySelectedId) {
		PopupMenu popupMenu = new PopupMenu(parent.getContext(), prjSelect);
		Menu menu = popupMenu.getMenu();

		MenuItem allMenuItem = menu.add(1, 1, 1, parent.getString(R.string.all));
		if (currentlySelectedId == null) {
			allMenuItem.setChecked(true);
		}

		List<Project> topLevelItems = projectService.getProjectsAtLevel(0);
		int lastUsedPosition = 0;
		for (Project topItem: topLevelItems) {
			lastUsedPosition = populateProjectsMenu(menu, topItem, currentlySelectedId == null ? 0L : currentlySelectedId, lastUsedPosition, 0);
		}

		menu.setGroupCheckable(1, true, true);
		menu.setGroupCheckable(2, true, true);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean all = item.getGroupId() == 1;
				if (all) {
					setProject(null);
				} else {
					long selectedPrjId = item.getItemId();
					setProject(projectService.getProject(selectedPrjId));
				}
				parent.trnList.syncDataToView();
				return true;
			}
		});

		popupMenu.show();
	}

	/**
	 * Adds cat with order lastUsedPosition + 1, labelled through StringUtils.repeatCharacter from
	 * level and name. It then recurses into each child and returns the last order used. Example: a
	 * top item after position 0 gets 1, its two leaf children get 2 and 3, and 3 is returned, so
	 * the next top item gets 4.
	 */
	int populateCategoriesMenu(Menu menu, Category cat, long currentlySelectedId, int lastUsedPosition, int level) {
		int intId = Long.valueOf(cat.getId()).intValue();
		int nextPosition = lastUsedPosition + 1;
		MenuItem menuItem = menu.add(2, intId, nextPosition, StringUtils.repeatCharacter("   ", level, null, cat.getName()));

		if (cat.getId() == currentlySelectedId) {
			menuItem.setChecked(true);
		}

		// One cursor is opened per tree level and closed after its loop, with a single Category
		// reused for every child row.
		DtoCursorWrapper<Category> subCats = categoryService.getCategories(cat.getId());
		Category item = new Category();
		while (subCats.moveToNext()) {
			subCats.populateFromCurrentRow(item);
			nextPosition = populateCategoriesMenu(menu, item, currentlySelectedId, nextPosition, level + 1);
		}
		subCats.close();

		return nextPosition;
	}

	/**
	 * Same depth-first numbering as populateCategoriesMenu, applied to projects.
	 */
	int populateProjectsMenu(Menu menu, Project prj, long currentlySelectedId, int lastUsedPosition, int level) {
		int intId = Long.valueOf(prj.getId()).intValue();
		int nextPosition = lastUsedPosition + 1;
		MenuItem menuItem = menu.add(2, intId, nextPosition, StringUtils.repeatCharacter("   ", level, null, prj.getName()));

		if (prj.getId() == currentlySelectedId) {
			menuItem.setChecked(true);
		}

		// Children are fetched with a null second argument to getProjects.
		DtoCursorWrapper<Project> subPrjs = projectService.getProjects(prj.getId(), null);
		Project item = new Project();
		while (subPrjs.moveToNext()) {
			subPrjs.populateFromCurrentRow(item);
			nextPosition = populateProjectsMenu(menu, item, currentlySelectedId, nextPosition, level + 1);
		}
		subPrjs.close();

		return nextPosition;
	}

	/**
	 * Item id and order are the array index plus one, and the click handler subtracts one. For
	 * example, the third entry has id 3 and maps to CURRENCY_SYMBOLS[2]. CURRENCY_NAMES is read at
	 * the same index, so the two arrays must stay aligned.
	 */
	void showCurrenciesPopup(@NonNull View v, @NonNull String checkedCurSymbol) {
		PopupMenu popupMenu = new PopupMenu(parent.getContext(), v);

		Menu menu = popupMenu.getMenu();
		for (int i = 0; i < Currencies.CURRENCY_SYMBOLS.length; i++) {
			MenuItem menuItem = menu.add(1, i + 1, i + 1, Currencies.CURRENCY_SYMBOLS[i] + " - " + Currencies.CURRENCY_NAMES[i]);
			if (checkedCurSymbol.equals(Currencies.CURRENCY_SYMBOLS[i]))
				menuItem.setChecked(true);
		}

		menu.setGroupCheckable(1, true, true);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only the currency in data changes here; the account filter is left as it is
				// before the list refreshes.
				parent.data.setCurrency(Currencies.CURRENCY_SYMBOLS[item.getItemId() - 1]);
				parent.trnList.syncDataToView();
				return true;
			}
		});
		
		popupMenu.show();
	}

}
