package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;

import com.blogspot.dordenix.okmoney.model.dto.AllSettings;

import java.util.Date;

/**
 * Интерфейс сервиса настроек приложения
 */
public interface SettingsService {

	/**
	 * Возвращает все настройки
	 *
	 * @return данные из настроек в виде бина
	 */
	@NonNull
	AllSettings getAll();

	/**
	 * Учетная запись google для синхронизации GDrive
	 */
	@Nullable
	String getSyncAccount();

	/**
	 * Папка Google Drive для синхронизации
	 */
	@Nullable
	String getSyncFolderId();

	/**
	 * Время последней синхронизации Google Drive
	 */
	@Nullable
	Date getLastSyncDate();

	/**
	 * Счетчик показа подсказок
	 *
	 * @return число показов
	 */
	int getShowedToolTipCounter();

	/**
	 * Возвращает текущий цвет приложения
	 */
	@IntRange(from = 0, to = 6)
	int getColorAccent();

	/**
	 * Включена ли темная тема
	 */
	boolean isDarkTheme();

	/**
	 * Код разрешения на открытие приложения
	 */
	@Nullable
	String getAppProtectionPattern();

	/**
	 * Дата установки приложения
	 */
	@Nullable
	Date getInstallDate();

	/**
	 * Класс последней активной вкладки
	 */
	@NonNull
	Class<? extends Fragment> getLastActiveFragment();

	/**
	 * Основная валюта учета
	 */
	@NonNull
	String getMainCurrency();

	/**
	 * последний номер аккаунта
	 */
	long getLatestAccountId();

	/**
	 * последний номер категории
	 */
	long getLatestCategoryId();

	/**
	 * последний номер проекта
	 */
	long getLatestProjectId();

	/**
	 * @return Действующая тема пользователя
	 */
	@StyleRes
	int getCurrentTheme();

	/**
	 * Возвращает дату последней успешной проверки
	 */
	@Nullable
	Date getLastSuccessCheck();

	/**
	 * кол-во неудачных проверок
	 */
	int getFailedChecksCount();
}
