/*
 * Owns the floating add button of the categories screen. init binds it to the parent's root view
 * with a click animation and attaches a show/hide animator, and a click opens AddCategoryFragment
 * in ADD mode. When the parent's list has a current parent category ID, that ID is passed on, so
 * the new category is created inside the category being browsed. init must run after
 * parent.rootView exists and before animateShow, animateHide or isHidden, which use the fab and
 * animator it creates.
 */
package com.blogspot.dordenix.okmoney.ui.categories;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.fab.FabShowHideAnimator;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;

public class CategoriesFabs {

    final CategoriesFragment parent;
    AnimatedFab fab = null;
    FabShowHideAnimator showHideAnimator;

    public CategoriesFabs(CategoriesFragment parent) {
        this.parent = parent;
    }

    void init() {
        fab = new AnimatedFab();
        fab.init(parent.rootView, R.id.fab, R.anim.rotate_90_zoom_in_out);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCategory();
            }
        });

        showHideAnimator = new FabShowHideAnimator(fab);
    }

    void addCategory() {
        // The dialog opens 175 ms after the click, posted on the root view. The parent ID is read
        // when the runnable runs, not at click time.
        parent.rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogFragment addCategoryFragment = new AddCategoryFragment();
                Bundle params = new Bundle();
                params.putSerializable(AddCategoryFragment.PARAM_RUN_INTENTION, AddCategoryFragment.StartIntention.ADD);
                if (parent.categoriesList.parentCategoryId != null) {
                    params.putLong(AddCategoryFragment.PARAM_PARENT_ID, parent.categoriesList.parentCategoryId);
                }
                addCategoryFragment.setArguments(params);
                addCategoryFragment.show(parent.getFragmentManager(), AddCategoryFragment.class.getName());
            }
        }, 175);
    }

    void animateShow() {
        showHideAnimator.animateShow();
    }

    void animateHide() {
        showHideAnimator.animateHide();
    }

    boolean isHidden() {
        return !fab.isVisible();
    }

}
