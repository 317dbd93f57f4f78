/*
 * Callback that passes on a new title and subtitle, either of which may be null.
 */
package com.blogspot.dordenix.okmoney.ui.main;

import android.support.annotation.Nullable;

public interface OnTitleUpdated {
    void onTitleUpdated(@Nullable String title, @Nullable String subTitle);
}
