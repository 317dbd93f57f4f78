/*
 * Shows one stored photo full-screen in a dialog with pinch zoom and a close button. The photo
 * path arrives as a required fragment argument under PARAM_PHOTO_PATH. onCreateView inflates the
 * layout, reads that argument, then sets up the zoomable image and the close button in that order,
 * because loading the image needs the path. onCreateDialog removes the title bar when the dialog
 * is built, and onResume stretches the dialog window to fill the screen each time the dialog
 * becomes visible.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blogspot.dordenix.okmoney.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class BigPhotoFragment extends DialogFragment {
    /**
     * Bundle key the caller must fill with a file path; PhotoAdapter.openBigPhoto sets it before
     * showing the dialog.
     */
    public static final String PARAM_PHOTO_PATH = "PHOTO_PATH";

    View rootView = null;
    String photoPath = null;
    SubsamplingScaleImageView bigImage = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_big_photo, container, false);

        extractParams();
        initControls();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing happens here because getDialog() is available once the dialog has been created.
        // MATCH_PARENT on both sides replaces the default wrap-sized dialog window.
        expandToMaximumSize();
    }

    void expandToMaximumSize() {
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    void extractParams() {
        final Bundle params = getArguments();

        if (params == null) {
            // Missing arguments fail at view creation rather than leaving the viewer with no image
            // to load.
            throw new IllegalStateException("No params passed");
        }

        photoPath = params.getString(PARAM_PHOTO_PATH);

        if (photoPath == null) {
            throw new IllegalStateException("Fragment argument BigPhotoFragment."+PARAM_PHOTO_PATH+" is required");
        }
    }

    void initControls() {
        initImage();
        initButtons();
    }

    void initImage() {
        bigImage = (SubsamplingScaleImageView) rootView.findViewById(R.id.bigPhoto);
        // The stored file path is handed to ImageSource.uri. Center-crop as the minimum scale
        // makes the image fill the view at its smallest zoom, and zoom is capped at five times.
        bigImage.setImage(ImageSource.uri(photoPath));
        bigImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        bigImage.setMaxScale(5.0f);
    }

    void initButtons() {
        final ImageView closeBtn = (ImageView) rootView.findViewById(R.id.close_img);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window wnd = dialog.getWindow();
        if (wnd != null) {
            // Title removal has to be requested before the window gets content, so it is done
            // here, ahead of the view from onCreateView.
            wnd.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }
}
