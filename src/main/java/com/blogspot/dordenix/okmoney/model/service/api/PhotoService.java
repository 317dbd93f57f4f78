package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Photo;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.io.File;

/**
 * Интерфейс сервиса для работы с фотками
 */
public interface PhotoService {

	/**
	 * Возвращает все фотки
	 *
	 * @return Обертки курсора с присоединенным переносчиком в виде списка {@link Photo}
	 */
	@NonNull
	DtoCursorWrapper<Photo> getPhotos();

	/**
	 * Возвращает фотку по уникальному идентификатору
	 *
	 * @param id уникальный идентификатор фотки
	 * @return найденная фотка или <b>null</b>, если фотки нет
	 */
	@Nullable
	Photo getPhoto(long id);

	/**
	 * Сохраняет новую фотку
	 *
	 * @param newPhoto фотка для сохранения
	 * @return Уникальный идентификатор сохраненной фотки
	 */
	long addPhoto(@NonNull Photo newPhoto);

	/**
	 * Удаляет существующую фотку
	 *
	 * @param removingPhoto фотка к удалению
	 * @return Результат удаления - true если удалилась, false если фотка не найдена
	 */
	boolean removePhoto(@NonNull Photo removingPhoto);

    /**
     * Удаляет все фотки
     */
	void removeAll(@NonNull File photoFolder);
}
