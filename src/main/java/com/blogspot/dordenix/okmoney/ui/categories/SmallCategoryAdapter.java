package com.blogspot.dordenix.okmoney.ui.categories;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows categories as small icons with monthly expense limit indicators
 */
public class SmallCategoryAdapter extends RecyclerView.Adapter<SmallCategoryAdapter.IconViewHolder> {
    class IconViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout launcherIcon;
        final ImageView icon;
        final ImageView warnIcon;

        // expense limit indicator views
        final LinearLayout catLimits;
        final FrameLayout limitsTop;
        final FrameLayout limitsBottom;


        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            launcherIcon = itemView.findViewById(R.id.icon_launcher);
            icon = itemView.findViewById(R.id.icon_img);
            warnIcon = itemView.findViewById(R.id.expenses_warn_img);
            catLimits = itemView.findViewById(R.id.cat_limits);
            limitsTop = itemView.findViewById(R.id.cat_limits_top);
            limitsBottom = itemView.findViewById(R.id.cat_limits_bottom);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClicked(@NonNull Category category);

        void onCategoryLongClicked(@NonNull Category category);
    }

    /**
     * A bottom bar share above this percentage of the limit shows the warning icon.
     */
    public static final float LIMIT_REACHED_WARNING_THRESHOLD_PERCENTS = 75;

    /**
     * Collection of all categories to be shown
     */
    List<Category> categories;

    /**
     * Has one CatDetails per item at the same index as categories. It is rebuilt in setData.
     */
    volatile List<CatDetails> categoriesDetails;

    /**
     * Context used to load icons and a ShortTaskEnqueuer
     */
    final Context ctx;

    @LayoutRes
    final int itemLayoutResId;

    /**
     * Receives category clicks
     */
    final CategoryClickListener clickListener;

    /**
     * Currency used for reports sums
     */
    volatile String reportsCurrency;

    final boolean darkTheme;

    /**
     * Used to load transactions and compute details.
     */
    final ShortTaskEnqueuer<CatDetails> catDetailsLoader;

    /**
     * Turns to `false` once object's method `invalidate` is called.
     * Prevents from usage after invalidation.
     */
    volatile boolean valid;

    public SmallCategoryAdapter(@NonNull Context context, @LayoutRes int itemResourceId,
                                @NonNull CategoryClickListener catClickListener) {
        this.ctx = context;
        this.itemLayoutResId = itemResourceId;
        this.clickListener = catClickListener;

        this.reportsCurrency = SettingsServiceFactory.buildReadOnly(this.ctx).getMainCurrency();
        // detect if we deal with dark theme
        this.darkTheme = UIUtils.getAttrColor(R.attr.textColor, ctx) > Color.GRAY;

        // Stable ids come from category ids, which keeps item animations consistent across
        // refreshes.
        setHasStableIds(true);

        this.catDetailsLoader = new ShortTaskEnqueuer<>();
        this.catDetailsLoader.subscribeOnResults(this.ctx);
        this.valid = true;
    }


    // Create new Views (invoked by the layout manager)
    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(ctx)
                .inflate(itemLayoutResId, parent, false);
        return new IconViewHolder(v);
    }

    // Replace contents of the view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        final Category category = categories.get(position);
        CatDetails catDetails = populateCategoryDetails(category, holder, position);
        bindDataToViews(position, holder, category, catDetails);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions fall back to 0 instead of throwing.
        return position < getItemCount() ? categories.get(position).getId() : 0L;
    }

    /**
     * Marks adapter as invalid and stops receiving details results
     */
    public void invalidate() {
        valid = false;
        // After this call, results from tasks still running are ignored through the valid flag and
        // the unsubscription.
        catDetailsLoader.unSubscribeFromResults(ctx);
    }

    public void setData(@Nullable List<Category> data) {
        this.categories = data;
        // Once data is set - required to have details data structure
        int itemsCount = getItemCount();
        // The capacity is kept at least 1 because the list is allocated even when there are no
        // items.
        categoriesDetails = new ArrayList<>(itemsCount > 0 ? itemsCount : 1);
        for (int i = 0; i < itemsCount; i++) {
            categoriesDetails.add(new CatDetails());
        }
        notifyDataSetChanged();
    }

    /**
     * Binds Category and CatDetails to views.
     *
     * @param position Used for colors selection in icons
     * @param holder   may refer to empty item
     * @param category never null
     * @param catDetails never null
     */
    void bindDataToViews(int position, @NonNull IconViewHolder holder,
                         @NonNull final Category category, @NonNull CatDetails catDetails) {
        // setting icon
        ColorStateList tint = ColorStateList.valueOf(
                Icons.getColorByPosition(position,darkTheme)
        );
        holder.icon.setImageResource(Icons.getIconResId(ctx, category.getIcon()));
        holder.icon.setImageTintList(tint);
        holder.launcherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCategoryClicked(category);
            }
        });

        holder.launcherIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onCategoryLongClicked(category);
                return true;
            }
        });

        // Without a limit the indicator stays INVISIBLE, not GONE, so item sizes stay uniform.
        if (category.getMonthlyExpenseLimit() == null) {
            holder.catLimits.setVisibility(View.INVISIBLE);
            holder.warnIcon.setVisibility(View.GONE);
        } else {
            holder.catLimits.setVisibility(View.VISIBLE);
            holder.limitsTop.setBackgroundTintList(tint);
            holder.limitsBottom.setBackgroundTintList(tint);
            double limit = category.getMonthlyExpenseLimit();
            double thisMonthExpenses = 0;
            // The last entry is taken as the current month, as guaranteed by the zero bar appended
            // in fillDetails. The value is then clamped to an expense amount of zero or more.
            if (!catDetails.allMonthlyExpenses.isEmpty()) {
                thisMonthExpenses = catDetails.allMonthlyExpenses
                        .get(catDetails.allMonthlyExpenses.size() - 1)
                        .getY();
                // a positive monthly sum means no net expenses
                if (thisMonthExpenses > 0) {
                    thisMonthExpenses = 0;
                }
                if (thisMonthExpenses < 0) {
                    thisMonthExpenses = -thisMonthExpenses;
                }
            }
            LinearLayout.LayoutParams lpBtm = (LinearLayout.LayoutParams) holder.limitsBottom.getLayoutParams();
            LinearLayout.LayoutParams lpTop = (LinearLayout.LayoutParams) holder.limitsTop.getLayoutParams();
            // The weights 1 : 1000 give the bar an almost empty or almost full look without a zero
            // weight that would make it disappear.
            if (thisMonthExpenses <= 0) {
                lpBtm.weight = 1f;
                lpTop.weight = 1000f;
                holder.warnIcon.setVisibility(View.GONE);
            } else if (thisMonthExpenses >= limit) {
                lpBtm.weight = 1000f;
                lpTop.weight = 0f;
                holder.warnIcon.setVisibility(View.VISIBLE);
            } else {
                // >0 and <limit
                lpBtm.weight = Double.valueOf(thisMonthExpenses / limit * 100).floatValue();
                lpTop.weight = Double.valueOf(100 - lpBtm.weight).floatValue();
                if (lpBtm.weight > LIMIT_REACHED_WARNING_THRESHOLD_PERCENTS) {
                    holder.warnIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.warnIcon.setVisibility(View.GONE);
                }
            }
            holder.limitsBottom.setLayoutParams(lpBtm);
            holder.limitsTop.setLayoutParams(lpTop);
        }

    }

    /**
     * Computes details for given category.
     * Runs long computations in background and triggers UI to be populated later.
     *
     * @param category Category to compute details for
     * @param holder   UI element to be notified if we could populate it with calculation result
     * @return prepared details, or empty details while computation is pending
     */
    CatDetails populateCategoryDetails(@NonNull final Category category,
                                       @NonNull final IconViewHolder holder, final int position) {
        CatDetails details = categoriesDetails.get(position);
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        // While the details are not ready, a background task is queued and fresh empty details are
        // returned for this bind. The cached object is filled in only when the result arrives.
        if (!details.isPrepared()) {
            final CatDetails catDetails = details;
            // launching task if we have something to recalculate
            catDetailsLoader.enqueueTask(ctx,
                    new CategoryDetailsLoadTask("cat" + String.valueOf(category.getId()),
                            category, details, reportsCurrency, true),
                    new ShortTaskEnqueuer.ResultListener<CatDetails>() {
                        @Override
                        public void onResultReceived(@NonNull final String taskId,
                                                     @Nullable final CatDetails result,
                                                     @NonNull Context ctx) {
                            if (valid && result != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // update UI in the main thread to avoid unpredictable behaviours
                                        if (valid && getItemCount() > position) {
                                            // The holder may have been recycled or the data
                                            // replaced. The update applies only if this position
                                            // still holds the same category id as the task id.
                                            String nowId = String.valueOf(categories.get(position).getId());
                                            if (taskId.equals("cat" + nowId)) {
                                                //OK. this request was for this adapter, item in list have the same category
                                                catDetails.setFrom(result);
                                                // The holder captured at enqueue time is rebound
                                                // directly only while it still shows this position.
                                                if (holder.getAdapterPosition() == position) {
                                                    bindDataToViews(position, holder, category, catDetails);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });

            details = new CatDetails();
        }

        return details;
    }
}
