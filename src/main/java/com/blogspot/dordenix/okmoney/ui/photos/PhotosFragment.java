/*
 * Screen that shows the photo grid and lets the user add a photo, either captured or picked from a
 * file. onCreateView builds the menu controller, the capture helper, the permission requester, the
 * photo list and the fabs after inflating the layout, because PhotoList reads rootView during
 * init. Activity results go to ChequePhotoCapture, which saves the captured or picked photo, and a
 * failed copy shows a snackbar. onDestroyView tears the list down and drops the references tied to
 * the view.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.ui.generic.list.RecyclerViewActions;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.utilslib.permission.PermissionRequester;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.blogspot.dordenix.utilslib.view.Snackbar;

/**
 * Photo list with capabilities to add photos.
 */
public class PhotosFragment extends Fragment {

    /**
     * Storage permissions that must be held before picking a photo from a file.
     */
    static final String[] PERMISSIONS_STORAGE = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Root of the inflated layout; PhotoList finds its grid and empty view through it.
     */
    CoordinatorLayout       rootView  = null;
    PhotoList               photoList = null;
    MainMenuController      mainMenuController = null;
    /**
     * Hidden when the list reaches its bottom edge, and shown again when scrolling stops or a load
     * finishes.
     */
    PhotoFabs               fabs      = null;
    ChequePhotoCapture      photoApp  = null;
    PermissionRequester     permissionRequester = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        mainMenuController = new MainMenuController(this);
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_photos, container, false);
        photoApp = new ChequePhotoCapture(PhotosFragment.this);
        // Permission results are forwarded to this requester from onRequestPermissionsResult,
        // matched by this request code.
        permissionRequester = new PermissionRequester(this, PERMISSIONS_STORAGE, 1231);
        // Runs after rootView is set, since the list looks up its views in it.
        initPhotosList();
        initFabs();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mainMenuController.preparePhotoMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_photo_from_file: {
                // Without the storage permissions, the item is reported as not handled and no pick
                // starts.
                if (!permissionRequester.hasPermissions()) {
                    ret = false;
                } else {
                    pickPhoto();
                }
                break;
            }
            default:
                // Any other item is left to the default handling.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture result is checked first and then the pick result. Anything matching neither,
        // such as another request code or a result that did not succeed, is ignored.
        if (photoApp.isCaptureResultSuccess(requestCode, resultCode)) {
            photoApp.savePhoto();
        } else if (photoApp.isPickResultSuccess(requestCode, resultCode)) {
            // When the picked photo's Uri cannot be copied, the error snackbar is shown on the
            // root layout.
            if (!photoApp.savePickedPhoto(data.getData())) {
                Snackbar errMsg = new Snackbar(rootView, true);
                errMsg.setBackgroundColor(UIUtils.getAttrColor(
                        R.attr.backgroundInvertedColor, getContext()));
                errMsg.show(R.string.cant_copy_original_photo);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        // Drops the references tied to the view, because the fragment can outlive it. The photo
        // list is invalidated before it is nulled so that its adapter and scroll actions are
        // detached.
        rootView = null;
        photoList.invalidate();
        photoList = null;
        mainMenuController = null;
        fabs = null;
        photoApp = null;
        super.onDestroyView();
    }

    void initPhotosList() {
        // Hides the fabs at the bottom of the list, where they could cover items, and shows them
        // again when scrolling stops.
        photoList = new PhotoList(this, new RecyclerViewActions.OnScrollListener() {
            @Override
            public void onBottomEdgeReached() {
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
        photoList.init();
    }

    void initFabs() {
        fabs = new PhotoFabs(this);
        fabs.init();
    }

    void pickPhoto() {
        // Because of &&, startPhotoPick runs only when a gallery app exists. The same message
        // shows when no gallery app exists or when the pick cannot start.
        if (!(photoApp.isGalleryAppAvailable() && photoApp.startPhotoPick())) {
            Snackbar errMsg = new Snackbar(rootView, true);
            errMsg.setBackgroundColor(UIUtils.getAttrColor(
                    R.attr.backgroundInvertedColor, getContext()));
            errMsg.show(R.string.no_gallery_app);
        }
    }
}
