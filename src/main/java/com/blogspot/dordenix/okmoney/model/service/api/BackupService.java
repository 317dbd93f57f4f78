package com.blogspot.dordenix.okmoney.model.service.api;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;

/**
 * Интерфейс сервиса работы с бэкапом данных приложения
 */
public interface BackupService {

	/**
	 * Запускает бэкап всех данных приложения
	 */
	@RequiresPermission(allOf = Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void backupAppData() throws IOException;

	/**
	 * Восстанавливает данные из резервной копии
	 */
	@RequiresPermission(allOf = Manifest.permission.READ_EXTERNAL_STORAGE)
	void restoreAppData() throws IOException;

	/**
	 * Экспортирует все операции в CSV файл
	 */
	@RequiresPermission(allOf = Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void exportTransactionsToCSV() throws IOException;

    /**
     * Выполняет первоначальную загрузку данных приложения
     *
     * @param ctx Контекст вызова загрузки
     */
    void performInitialLoad(@NonNull Context ctx);

    /**
     * Полностью удаляет все данные приложения
     */
    void clearAllData();

	/**
	 * Возвращает файл с результатом экспорта транзакций
	 *
	 * @return файл с результатом экспорта транзакций
	 */
	File getCsvFile();

	/**
	 * Выполняет бэкап всех настроек приложения
	 */
	@RequiresPermission(allOf = Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void backupAppSettings() throws IOException;

	/**
	 * Восстанавливает настройки из файла бэкапа
	 */
	@RequiresPermission(allOf = Manifest.permission.READ_EXTERNAL_STORAGE)
	void restoreAppSettings() throws IOException;

	/**
	 * Выполняет бэкап всех данных и настроек приложения на GDrive
	 */
	@RequiresPermission(allOf = Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void backupAllToGoogleDrive(@NonNull Drive driveService) throws IOException;

	/**
	 * Восстанавливает данные и настройки с GDrive
	 */
	@RequiresPermission(allOf = Manifest.permission.READ_EXTERNAL_STORAGE)
	void restoreAllFromGoogleDrive(@NonNull Drive driveService) throws IOException;
}
