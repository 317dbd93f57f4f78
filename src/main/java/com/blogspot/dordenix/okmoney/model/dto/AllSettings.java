/*
 * Holds every application setting in one Serializable bean with plain getters and setters and no
 * validation, so all settings can travel or be stored as a single object. SettingsService.getAll
 * returns it and WritableSettingsService.setAll takes it.
 */
package com.blogspot.dordenix.okmoney.model.dto;

import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.Date;

/**
 * DTO хранения настроек
 */
public class AllSettings implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1466493142025219021L;
	private boolean darkTheme;
	private int colorAccent;
	/**
	 * Date setters store the given object and getters return that same object, so mutating a
	 * returned Date changes the settings held here.
	 */
	private Date installDate;
	private String appProtectionPattern;
	/**
	 * Stored as a Class object, so deserializing needs the same fragment class to be present.
	 */
	private Class<? extends Fragment> lastActiveFragment;
	private String mainCurrency;
	/**
	 * The three id fields default to 0 until a setter is called.
	 */
	private long latestAccountId;
	private long latestCategoryId;
	private long latestProjectId;
	private int toolTipCounter;
	private Date lastSuccessCheck;
	private int failedChecksCount;

	public boolean isDarkTheme() {
		return darkTheme;
	}

	public void setDarkTheme(boolean darkTheme) {
		this.darkTheme = darkTheme;
	}

	public int getColorAccent() {
		return colorAccent;
	}

	public void setColorAccent(int colorAccent) {
		this.colorAccent = colorAccent;
	}

	public Date getInstallDate() {
		return installDate;
	}

	public void setInstallDate(Date installDate) {
		this.installDate = installDate;
	}

	public String getAppProtectionPattern() {
		return appProtectionPattern;
	}

	public void setAppProtectionPattern(String appProtectionPattern) {
		this.appProtectionPattern = appProtectionPattern;
	}

	public Class<? extends Fragment> getLastActiveFragment() {
		return lastActiveFragment;
	}

	public void setLastActiveFragment(Class<? extends Fragment> lastActiveFragment) {
		this.lastActiveFragment = lastActiveFragment;
	}

	public String getMainCurrency() {
		return mainCurrency;
	}

	public void setMainCurrency(String mainCurrency) {
		this.mainCurrency = mainCurrency;
	}

	public long getLatestAccountId() {
		return latestAccountId;
	}

	public void setLatestAccountId(long latestAccountId) {
		this.latestAccountId = latestAccountId;
	}

	public long getLatestCategoryId() {
		return latestCategoryId;
	}

	public void setLatestCategoryId(long latestCategoryId) {
		this.latestCategoryId = latestCategoryId;
	}

	public long getLatestProjectId() {
		return latestProjectId;
	}

	public void setLatestProjectId(long latestProjectId) {
		this.latestProjectId = latestProjectId;
	}

	public int getToolTipCounter() {
		return toolTipCounter;
	}

	public void setToolTipCounter(int toolTipCounter) {
		this.toolTipCounter = toolTipCounter;
	}

	public Date getLastSuccessCheck() {
		return lastSuccessCheck;
	}

	public void setLastSuccessCheck(Date lastSuccessCheck) {
		this.lastSuccessCheck = lastSuccessCheck;
	}

	public int getFailedChecksCount() {
		return failedChecksCount;
	}

	public void setFailedChecksCount(int failedChecksCount) {
		this.failedChecksCount = failedChecksCount;
	}
}
