/*
 * Adds nothing to BaseMainLeftSideMenu and only passes the parent activity through.
 */
package com.blogspot.dordenix.okmoney.ui.main;

public class MainLeftSideMenu extends BaseMainLeftSideMenu {
    public MainLeftSideMenu(BaseMainActivity parent) {
        super(parent);
    }
}
