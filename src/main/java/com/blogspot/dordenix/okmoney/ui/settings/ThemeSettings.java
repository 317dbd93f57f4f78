/*
 * Binds the dark-theme switch and the accent-colour radio group to their stored settings. Each
 * control is set from the stored value before its listener is attached, so this initial sync does
 * not trigger a save. A user change saves the new value and recreates the activity so the theme
 * takes effect. Accent colours are stored as a 0–6 index, converted from and to radio button ids
 * by child position and by a fixed switch.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.support.annotation.IdRes;
import android.support.annotation.IntRange;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.blogspot.dordenix.okmoney.R;

public class ThemeSettings {

    SettingsFragment parent = null;

    public ThemeSettings(SettingsFragment parent) {
        this.parent = parent;
    }

    void init() {
        initDarkThemeControls();
        initColorAccentControls();
    }

    protected void initDarkThemeControls() {
        Switch darkThemeSwitcher = parent.rootView.findViewById(R.id.dark_theme_switcher);
        // Set before the listener is attached; otherwise the initial setChecked could save the
        // setting and recreate the activity.
        darkThemeSwitcher.setChecked(parent.settingsService.isDarkTheme());
        darkThemeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                parent.settingsService.setDarkTheme(isChecked);
                parent.getActivity().recreate();
            }
        });
    }

    protected void initColorAccentControls() {
        final RadioGroup colors = parent.rootView.findViewById(R.id.colors);

        int savedColorIdx = parent.settingsService.getColorAccent();
        // Checking the saved id before attaching the listener keeps startup from recreating the
        // activity.
        colors.check(getAccentColorIdByIdx(savedColorIdx));
        colors.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int selectedColorIdx = getSelectedAccentColorIdx(colors);
                parent.settingsService.setColorAccent(selectedColorIdx);
                parent.getActivity().recreate();
            }
        });
    }


    /**
     * The stored index is the checked button's position among the group's children. It round-trips
     * only while the layout lists color_1 to color_7 in that order, for example color_3 as child
     * 2, which is stored as 2 and mapped back to color_3.
     */
    int getSelectedAccentColorIdx(RadioGroup colors) {
        int radioButtonId = colors.getCheckedRadioButtonId();
        View radioButton = colors.findViewById(radioButtonId);

        return colors.indexOfChild(radioButton);
    }

    @IdRes
    int getAccentColorIdByIdx(@IntRange(from = 0, to = 6) int themeColorIdx) {
        switch (themeColorIdx) {
            case 0:
                return R.id.color_1;
            case 1:
                return R.id.color_2;
            case 2:
                return R.id.color_3;
            case 3:
                return R.id.color_4;
            case 4:
                return R.id.color_5;
            case 5:
                return R.id.color_6;
            case 6:
                return R.id.color_7;
            default:
                // An index outside 0–6, such as a corrupted stored value, fails at startup rather
                // than silently checking no button.
                throw new IllegalStateException("Unsupported color index: " + themeColorIdx);
        }
    }


}
