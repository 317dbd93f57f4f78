package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.model.dto.AllSettings;

import java.util.Date;

/**
 * Интерфейс сервиса настроек приложения с возможностью записи
 */
public interface WritableSettingsService extends SettingsService {

	/**
	 * Задает папку Google Drive для синхронизации
	 */
	void setSyncFolderId(@Nullable String syncFolderId);

	/**
	 * Учетная запись google для синхронизации GDrive
	 */
	void setSyncAccount(@Nullable String syncAccount);

	/**
	 * Записывает время последней синхронизации Google Drive
	 *
	 * @param syncDate Дата синхронизации
	 */
	void setLastSyncDate(@Nullable Date syncDate);

	/**
	 * Устанавливает счетчик показов подсказок
	 */
	void setShowedToolTipCounter(int num);

	/**
	 * Устанавливает текущий цвет приложения
	 *
	 * @param colorAccent номер цвета (0-6)
	 */
	void setColorAccent(@IntRange(from = 0, to = 6) int colorAccent);

	/**
	 * Включает или выключает темную тему
	 */
	void setDarkTheme(boolean darkTheme);

	/**
	 * Код разрешения на открытие приложения
	 */
	void setAppProtectionPattern(@Nullable String appProtectionPattern);

	/**
	 * Дата установки приложения
	 */
	void setInstallDate(@NonNull Date installDate);

	/**
	 * Класс последней активной вкладки
	 */
	void setLastActiveFragment(@NonNull Class<? extends Fragment> lastActiveFragment);

	/**
	 * Основная валюта учета
	 */
	void setMainCurrency(@NonNull String mainCurrency);

	/**
	 * последний номер аккаунта
	 */
	void setLatestAccountId(long latestAccountId);

	/**
	 * последний номер категории
	 */
	void setLatestCategoryId(long latestCategoryId);

	/**
	 * последний номер проекта
	 */
	void setLatestProjectId(long latestProjectId);

	/**
	 * Записывает дату последней успешной проверки
	 */
	void setLastSuccessCheck(@NonNull Date lastSuccessCheck);

	/**
	 * Устанавливает кол-во неудачных проверок
	 */
	void setFailedChecksCount(int failedChecksCount);
	/**
	 * Полностью заполняет настройки
	 *
	 * @param allSettings считанный бин настроек
	 */
	void setAll(@NonNull AllSettings allSettings);
}
