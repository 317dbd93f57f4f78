/*
 * Drives the floating action button on PhotosFragment that starts a camera capture, and exposes
 * show and hide animations for it. init must run after the parent's rootView exists and before
 * animateShow, animateHide or isHidden, which all use the button or animator it creates. A tap
 * waits 200 ms before asking the parent's ChequePhotoCapture to start. It shows a snackbar when no
 * camera app is found or no file could be reserved.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.view.View;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.fab.FabShowHideAnimator;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.AnimatedFab;
import com.blogspot.dordenix.utilslib.view.Snackbar;

public class PhotoFabs {
    AnimatedFab fab = null;
    FabShowHideAnimator showHideAnimator;

    final PhotosFragment parent;

    public PhotoFabs(PhotosFragment parent) {
        this.parent = parent;
    }

    void init() {
        fab = new AnimatedFab();
        fab.init(parent.rootView, R.id.fab, R.anim.utilslib_zoom_in_out);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Little delayed
                parent.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takePhoto();
                    }
                }, 200);
            }
        });

        showHideAnimator = new FabShowHideAnimator(fab);
    }

    void takePhoto() {
        // Short-circuit: startPhotoCapture runs only when a camera app resolves, so no file path
        // is reserved otherwise.
        if (!parent.photoApp.isPhotoAppAvailable() || !parent.photoApp.startPhotoCapture()) {
            final Snackbar errMsg = new Snackbar(parent.rootView, true);
            errMsg.setBackgroundColor(UIUtils.getAttrColor(R.attr.backgroundInvertedColor, parent.getContext()));
            errMsg.show(R.string.no_cam_app);
        }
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
