/*
 * Controls the header strip of the new-transaction screen in one of two modes set by
 * setHeaderType. DATE_SELECT shows the transaction date with previous and next-day buttons and
 * opens a date picker on tap, while SWIPE_TO_OPEN shows a fixed string resource with a swipe hint
 * and forwards taps to the parent's swipe listener. The date lives in the parent's data object,
 * and each change is followed by syncDataToView to redraw the text. It also shows an optional
 * zoomable photo with a tooltip. attachViews must run before initControls or setHeaderType, which
 * use the looked-up views.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.add;

import android.app.DatePickerDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.view.DatePickerFragment;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class Header {
    TextView header;
    SubsamplingScaleImageView photo;
    Button dateMinus;
    Button datePlus;
    TextView moveHint;
    /**
     * Picks what the header text shows and what a tap does; until setHeaderType runs it is null
     * and taps and syncs leave the text alone.
     */
    NewTranFragment.HeaderType headerType;
    /**
     * String resource shown only in SWIPE_TO_OPEN mode.
     */
    @StringRes
    int headerText;

    /**
     * Loaded on the first animateHeader call and reused after that.
     */
    Animation zoomInOutAnim;

    final NewTranFragment parent;

    public Header(NewTranFragment parent) {
        this.parent = parent;
    }

    void attachViews(@NonNull View rootView) {
        moveHint = (TextView) rootView.findViewById(R.id.move_hint);
        header = (TextView) rootView.findViewById(R.id.header);
        photo = (SubsamplingScaleImageView) rootView.findViewById(R.id.bigPhoto);
        dateMinus = (Button) rootView.findViewById(R.id.btnDateMinus);
        datePlus = (Button) rootView.findViewById(R.id.btnDatePlus);
    }

    void initControls() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerType == NewTranFragment.HeaderType.DATE_SELECT) {
                    DatePickerFragment dateFragment = new DatePickerFragment();
                    dateFragment.setInitTime(parent.data.getTrnDate());
                    dateFragment.setDateSelectedListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // DatePicker months are zero-based, so 1 is added before building the
                            // date.
                            parent.data.setTrnDate(TimeUtils.fromYyMmDd(year, monthOfYear + 1, dayOfMonth));
                            syncDataToView();
                        }
                    });
                    dateFragment.show(parent.getChildFragmentManager(), "datePicker");
                } else if (headerType == NewTranFragment.HeaderType.SWIPE_TO_OPEN && parent.swipeToOpenListener != null) {
                    parent.swipeToOpenListener.onClickSwipeToOpenButton();
                }
            }
        });
        dateMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts by whole days through TimeUtils.diffDays, then redraws, since the header
                // text is not bound to the data.
                parent.data.setTrnDate(TimeUtils.diffDays(parent.data.getTrnDate(), -1));
                syncDataToView();
            }
        });

        datePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.data.setTrnDate(TimeUtils.diffDays(parent.data.getTrnDate(), 1));
                syncDataToView();
            }
        });
    }

    void setHeaderType(@NonNull NewTranFragment.HeaderType headerType) {
        this.headerType = headerType;
        // Both branches redraw so the text matches the new mode; any other value throws.
        switch (headerType) {
            case SWIPE_TO_OPEN:
                moveHint.setVisibility(View.VISIBLE);
                dateMinus.setVisibility(View.GONE);
                datePlus.setVisibility(View.GONE);
                syncDataToView();
                break;
            case DATE_SELECT:
                moveHint.setVisibility(View.GONE);
                dateMinus.setVisibility(View.VISIBLE);
                datePlus.setVisibility(View.VISIBLE);
                syncDataToView();
                break;
            default:
                throw new IllegalArgumentException("Unknown HeaderType: " + headerType.name());
        }
    }

    void setHeaderText(@StringRes int headerText) {
        this.headerText = headerText;
        syncDataToView();
    }

    /**
     * A null path hides the photo; otherwise it loads from the path as a URI, crops to fill at
     * minimum zoom and allows up to 5x zoom.
     */
    void setImage(@Nullable String photoPath) {
        if (photoPath == null) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            photo.setImage(ImageSource.uri(photoPath));
            photo.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            photo.setMaxScale(5.0f);
        }
    }

    void syncDataToView() {
        if (headerType == NewTranFragment.HeaderType.DATE_SELECT) {
            header.setText(TimeUtils.formatAsDMmmmYyyy(parent.data.getTrnDate().getTime()));
        } else if (headerType == NewTranFragment.HeaderType.SWIPE_TO_OPEN) {
            header.setText(headerText);
        }
        // The photo tooltip is requested on every sync while the photo is visible.
        if (photo.getVisibility() == View.VISIBLE) {
            parent.toolTips.showZoomableChequePhotoToolTip(photo);
        }
    }

    void animateHeader() {
        if (zoomInOutAnim == null) {
            zoomInOutAnim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.zoom_in_out);
        }
        header.startAnimation(zoomInOutAnim);
    }
}
