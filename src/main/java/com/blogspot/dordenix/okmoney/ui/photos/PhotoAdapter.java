/*
 * Feeds a RecyclerView grid of stored photos from a cursor wrapper, groups them under date headers
 * and offers view, turn-into-transaction and delete actions on each cell. changeData swaps the
 * cursor and redraws the grid. Each read moves that shared cursor and fills a fresh Photo, so
 * adapter positions map directly to cursor rows. A header label shows on the first photo of each
 * calendar day, and the other cells in that grid row keep an invisible label so the row stays
 * aligned. Viewing a photo or starting a transaction first checks that its file exists and offers
 * deletion if it does not.
 */
package com.blogspot.dordenix.okmoney.ui.photos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.factory.AccountServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.CategoryServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.PhotoServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AccountService;
import com.blogspot.dordenix.okmoney.model.service.api.CategoryService;
import com.blogspot.dordenix.okmoney.model.service.api.PhotoService;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTranFragment;
import com.blogspot.dordenix.okmoney.ui.generic.transaction.add.NewTransaction;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    /**
     * Null means no data, and getItemCount then reports zero; volatile so a wrapper set by
     * changeData on one thread is seen by later reads on another.
     */
    volatile DtoCursorWrapper<Photo> photos = null;

    final Context ctx;
    final Fragment fragment;

    @LayoutRes
    final int itemLayoutResId;

    /**
     * Column count of the grid this adapter fills; isSameRowWithHeaderItem uses it to find the
     * other cells in a cell's row.
     */
    final int gridColumns;

    final PhotoService photoService;
    final AccountService accountService;
    final CategoryService categoryService;
    final ProjectService projectService;
    final SettingsService settingsService;

    public PhotoAdapter(@NonNull Fragment frg, @LayoutRes int itemResourceId, int gridCols) {
        ctx = frg.getContext();
        fragment = frg;
        itemLayoutResId = itemResourceId;

        gridColumns = gridCols;

        photoService = PhotoServiceFactory.build(ctx);
        accountService = AccountServiceFactory.build(ctx);
        categoryService = CategoryServiceFactory.build(ctx);
        projectService = ProjectServiceFactory.build(ctx);
        // A read-only settings service is enough, since only the latest account, category and
        // project ids are read.
        settingsService = SettingsServiceFactory.buildReadOnly(ctx);

        // Stable ids come from getItemId, which reads the Photo id of each cursor row.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(ctx)
                .inflate(itemLayoutResId, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Photo photo = populatePhoto(position);

        bindDataToViews(photo, holder, position);
    }

    @SuppressLint("SetTextI18n")
    void bindDataToViews(@NonNull final Photo photo, @NonNull ViewHolder holder, int position) {
        // The listeners capture this bind's Photo, so they are set again on every bind as holders
        // get recycled.
        holder.photoItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBigPhoto(photo);
            }
        });

        holder.photoTime.setText(TimeUtils.formatAsHH24MmSs(new Date(photo.getTime())));

        // Three states: VISIBLE label on the first photo of a day, INVISIBLE on its row mates so
        // they keep the same height, GONE elsewhere.
        if (isHeaderItem(position)) {
            holder.groupHeader.setVisibility(View.VISIBLE);
            holder.groupHeader.setText("\u25BC " + TimeUtils.formatAsDMmmmYyyy(new Date(photo.getTime())));
        } else if (isSameRowWithHeaderItem(position)) {
            holder.groupHeader.setVisibility(View.INVISIBLE);
        } else {
            holder.groupHeader.setVisibility(View.GONE);
        }

        loadPhoto(photo, holder);

        holder.photoToTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoToTransDlg(photo);
            }
        });

        holder.photoDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPhotoRemove(photo, R.string.photo_del_ttl, R.string.photo_del_msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An invalid wrapper counts as empty, so the grid shows nothing instead of reading from
        // it.
        return (photos != null && photos.isValid()) ? photos.getCursor().getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // A whole Photo is built just to return its id, and the shared cursor is left moved, as in
        // populatePhoto.
        photos.getCursor().moveToPosition(position);

        final Photo dto = new Photo();
        photos.populateFromCurrentRow(dto);

        return dto.getId();
    }

    public void changeData(@Nullable DtoCursorWrapper<Photo> data) {
        photos = data;
        // Full refresh: no per-item change events are sent, so every visible cell is rebound.
        notifyDataSetChanged();
    }

    /**
     * Prefills a new transaction from the photo: its time as the date, a zero amount, an empty
     * comment, and the last used account, category and project, each falling back to id 1 when not
     * found.
     */
    void openNewTransactionDlg(Photo photo) {
        final NewTranFragment newTranFragment = new NewTranFragment();
        final NewTransaction data = new NewTransaction();
        final Calendar trnTime = Calendar.getInstance();

        trnTime.setTimeInMillis(photo.getTime());

        data.setTrnDate(trnTime);
        data.setAmount(0.0d);

        final long accId = settingsService.getLatestAccountId();
        long catId = settingsService.getLatestCategoryId();
        final long prjId = settingsService.getLatestProjectId();

        catId = catId == 2L ? 1L : catId; // Category 2 is replaced with the default one

        Account acc = accountService.getAccount(accId);
        Category cat = categoryService.getCategory(catId);
        Project prj = projectService.getProject(prjId);

        if (acc == null) {
            acc = accountService.getAccount(1L);
        }

        if (cat == null) {
            cat = categoryService.getCategory(1L);
        }

        // Credit projects are also replaced by project 1, not only missing ones.
        if (prj == null || prj.getCredit()) {
            prj = projectService.getProject(1L);
        }

        data.setAccount(acc);
        data.setCategory(cat);
        data.setProject(prj);
        data.setComment("");

        // The photo path goes to the transaction dialog as an argument alongside the prefilled
        // data.
        final Bundle params = NewTranFragment.prepareParams(data, NewTranFragment.HeaderType.DATE_SELECT, null, photo.getPath(), NewTranFragment.TransactionMode.NORMAL, false, false, NewTranFragment.FIXED_NONE);

        newTranFragment.setArguments(params);
        newTranFragment.show(fragment.getFragmentManager(), NewTranFragment.class.getName());
    }

    /**
     * First item is always a header.
     * An item with the same date as the previous one is not a header.
     */
    boolean isHeaderItem(int position) {
        // Example: two photos from the same day at positions 3 and 4; position 4 compares with 3,
        // finds the same date and is not a header. Each call past position 0 moves the shared
        // cursor twice.
        boolean result = true;

        if (position != 0) {
            final Photo nowItem = populatePhoto(position);
            final Photo prevItem = populatePhoto(position - 1);

            final Calendar calPrev = Calendar.getInstance();
            final Calendar calNow = Calendar.getInstance();

            calPrev.setTimeInMillis(prevItem.getTime());
            calNow.setTimeInMillis(nowItem.getTime());

            if (TimeUtils.sameDate(calPrev, calNow)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Whether another item in the same grid row is a header.
     */
    boolean isSameRowWithHeaderItem(int position) {
        final int count = getItemCount();
        // Example with 3 columns: position 4 has inRowPosition 1, so indices 3 and 5 are tested,
        // and 5 is skipped if it lies past the last item.
        final int inRowPosition = position % gridColumns;

        for (int i = 0; i < gridColumns; i++) {
            final int toTestItemIdx = position - inRowPosition + i;

            // The cell itself is excluded; bindDataToViews has already checked whether it is a
            // header before calling this.
            if (i != inRowPosition && toTestItemIdx < count && isHeaderItem(toTestItemIdx)) {
                return true;
            }
        }

        return false;
    }

    Photo populatePhoto(int position) {
        // Moves the shared cursor, so callers cannot rely on its position afterwards.
        photos.getCursor().moveToPosition(position);

        final Photo photo = new Photo();
        photos.populateFromCurrentRow(photo);

        return photo;
    }

    void loadPhoto(@NonNull Photo photo, @NonNull ViewHolder holder) {
        // Glide loads the file asynchronously, center-cropped to fill the cell, and shows no_image
        // when the load fails.
        Glide.with(fragment)
                .load(new File(photo.getPath()))
                .error(R.drawable.no_image)
                .centerCrop()
                .into(holder.photo);
    }

    void openBigPhoto(@NonNull Photo photo) {
        // A missing file turns the tap into a delete prompt instead of opening the viewer.
        if (!askDeleteIfFileNotFound(photo)) {
            final DialogFragment bigPhotoFragment = new BigPhotoFragment();
            final Bundle params = new Bundle();

            params.putString(BigPhotoFragment.PARAM_PHOTO_PATH, photo.getPath());
            bigPhotoFragment.setArguments(params);

            bigPhotoFragment.show(fragment.getFragmentManager(), BigPhotoFragment.class.getName());
        }
    }

    void openPhotoToTransDlg(@NonNull Photo photo) {
        if (!askDeleteIfFileNotFound(photo)) {
            openNewTransactionDlg(photo);
        }
    }

    /**
     * Returns true when the file is gone and the removal dialog was shown, which tells callers to
     * stop there.
     */
    boolean askDeleteIfFileNotFound(@NonNull Photo photo) {
        boolean result;
        final File photoFile = new File(photo.getPath());

        if (!photoFile.exists()) {
            askPhotoRemove(photo, R.string.photo_del_no_file_ttl, R.string.photo_del_no_file_msg);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    void askPhotoRemove(@NonNull final Photo photo, @StringRes int ttl, @StringRes int msg) {
        UIUtils.showYesNoDialog(ctx, ttl, msg, android.R.drawable.ic_delete, new UIUtils.YesNoListener() {
            @Override
            public void yes() {
                // Only the stored record is removed here; the grid changes once new data arrives
                // through changeData.
                photoService.removePhoto(photo);
            }

            @Override
            public void no() {
                // Do nothing
            }
        });
    }

    /**
     * Looks up each cell's views once per inflated item so that every later bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout photoItemBtn;
        final TextView photoTime;
        final ImageView photo;
        final ImageButton photoToTrans;
        final ImageButton photoDel;
        final TextView groupHeader;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            photoItemBtn = (LinearLayout) itemView.findViewById(R.id.photo_item_btn);
            photoTime = (TextView) itemView.findViewById(R.id.photo_time);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            photoToTrans = (ImageButton) itemView.findViewById(R.id.photo_to_trans);
            photoDel = (ImageButton) itemView.findViewById(R.id.remove_photo);
            groupHeader = (TextView) itemView.findViewById(R.id.group_header);
        }
    }
}
