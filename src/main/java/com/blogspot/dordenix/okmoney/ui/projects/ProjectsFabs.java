/*
 * Owns the floating action button of the projects screen. init binds the button to the parent's
 * root view and makes a click open the add-project dialog, while the show and hide calls forward
 * to an animator that wraps the same button.
 */
package com.blogspot.dordenix.okmoney.ui.projects;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.fab.FabShowHideAnimator;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;

public class ProjectsFabs {
	AnimatedFab fab = null;
	FabShowHideAnimator showHideAnimator;
	final ProjectsFragment parent;
	
	public ProjectsFabs(ProjectsFragment parent) {
		this.parent = parent;
	}
	
	/**
	 * Must run after the parent's rootView is inflated, and before isHidden or either animate call
	 * is used.
	 */
	void init() {
		fab = new AnimatedFab();
		fab.init(parent.rootView, R.id.fab, R.anim.rotate_90_zoom_in_out);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addProject();
			}
		});
		showHideAnimator = new FabShowHideAnimator(fab);
	}
	
	void addProject() {
		// The dialog opens 175 ms after the click. When the list is showing a sub-project's
		// children, that project's id is passed as the parent of the new project.
		parent.rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				DialogFragment addProjectFragment = new AddProjectFragment();
				Bundle params = new Bundle();
				params.putSerializable(AddProjectFragment.PARAM_RUN_INTENTION, AddProjectFragment.StartIntention.ADD);
				if (parent.projectsList.parentProjectId != null) {
					params.putLong(AddProjectFragment.PARAM_PARENT_ID, parent.projectsList.parentProjectId);
				}
				addProjectFragment.setArguments(params);
				addProjectFragment.show(parent.getFragmentManager(), AddProjectFragment.class.getName());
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
