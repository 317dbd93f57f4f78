/*
 * Shows a multi-choice dialog of categories taken from the category service: each level-0 category
 * followed by its level-1 children, with the category of id 1 left out. The caller passes a list
 * through show(), and items found in that list start checked. Checks are tracked in a local
 * boolean array that both the item listener and the Ok listener use. On Ok, the passed list itself
 * is cleared and refilled with the checked categories, then okListener is notified; closing the
 * dialog any other way leaves the list unchanged.
 */
package com.blogspot.dordenix.okmoney.ui.forecast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;

import java.util.ArrayList;
import java.util.List;

public class CatsSelectDialog extends DialogFragment {

    List<Category> categories = null; // Selected categories, updated when Ok is pressed.
    OnSelectedListener okListener = null; // Listener notified when the Ok button is pressed.

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final CategoryService categoryService = CategoryServiceFactory.build(getContext());

        final List<Category> rootCats = new ArrayList<>();

        List<Category> catsL1 = categoryService.getCategoriesAtLevel(0);
        Category unCalc = new Category();
        unCalc.setId(1L);
        // Removes from the top level whatever equals a Category carrying only id 1, the id the
        // forecast task treats as hidden; the match depends on Category's equals.
        catsL1.remove(unCalc);
        final List<Category> catsL2 = categoryService.getCategoriesAtLevel(1);

        for (Category cl1 : catsL1) {
            rootCats.add(cl1);
            // Each parent scans all level-1 categories, so children sit directly under their
            // parent; level-1 categories whose parent is not in catsL1 never appear.
            for (Category cl2 : catsL2) {
                if (cl2.getParentId().equals(cl1.getId())) {
                    // The indent is written into the Category objects themselves, so both the
                    // label and any category later copied into the caller's list carry the leading
                    // spaces.
                    cl2.setName("     " + cl2.getName());
                    rootCats.add(cl2);
                }
            }
        }

        CharSequence[] dialogItems = new CharSequence[rootCats.size()]; // Item labels shown in the dialog.
        final boolean[] checked = new boolean[rootCats.size()]; // Array for store current state each items.

        int i = 0;
        for (Category root : rootCats) {
            dialogItems[i] = root.getName();
            // Relies on show() having set categories first; built by the framework without it,
            // nothing is checked.
            checked[i++] = categories != null && categories.contains(root);
        }

        // Creating and return Dialog.

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.foreca_cat_select);
        // Each click is only mirrored into checked, whose indexes match rootCats; nothing is
        // applied until Ok.
        builder.setMultiChoiceItems(dialogItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                        checked[item] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int i = 0;
                        // Without a list from show() there is nowhere to write the choice, so the
                        // dialog just closes.
                        if (categories == null) {
                            dialog.dismiss();
                            return;
                        }
                        // Refilling in place makes the choice visible through the caller's own
                        // list reference; with nothing checked it ends up empty.
                        categories.clear();
                        for (boolean ch : checked) {
                            if (ch) categories.add(rootCats.get(i));
                            i++;
                        }
                        dialog.dismiss();
                        okListener.onCatsSelected();
                    }
                })
                .setCancelable(true);
        return builder.create();
    }

    // Method to display dialog from Activity.
    public void show(List<Category> categories, OnSelectedListener okListener, FragmentManager manager, String tag) {
        this.categories = categories;
        this.okListener = okListener;
        this.show(manager, tag);
    }

    // Callback listener to pass click event back to Activity.
    public interface OnSelectedListener {
        void onCatsSelected();
    }
}
