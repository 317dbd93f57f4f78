package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.List;
import java.util.Set;

/**
 * Интерфейс сервиса для работы с категориями
 */
public interface CategoryService {

	/**
	 * Возвращает все категории по фильтру
	 *
	 * @param parentId ид родительской категории, в которой необходимо получить дочерние.
	 *                 Для верхнего уровня доступен отдельный вызов getRootCategories()
	 * @return Обертки курсора с присоединенным переносчиком в виде списка {@link Category}
	 */
	@NonNull
	DtoCursorWrapper<Category> getCategories(@Nullable Long parentId);

	/**
	 * Возвращает все категории списком по фильтру
	 *
	 * @param parentId ид родительской категории, в которой необходимо получить дочерние.
	 *                 Для верхнего уровня доступен отдельный вызов getRootCategories()
	 * @return Список {@link Category}
	 */
	@NonNull
	List<Category> getCategoriesList(@Nullable Long parentId);

	/**
	 * Возвращает категорию по уникальному идентификатору
	 *
	 * @param id уникальный идентификатор категории
	 * @return найденная категория или <b>null</b>, если категории нет
	 */
	@Nullable
	Category getCategory(long id);

	/**
	 * Сохраняет новую категорию
	 *
	 * @param newCategory категория для сохранения
	 * @return Уникальный идентификатор сохраненной категории
	 */
	long addCategory(@NonNull Category newCategory);

	/**
	 * Обновляет существующую категорию
	 *
	 * @param updatedCategory обновленная категория
	 * @return результат обновления - true если обновилось, false если категория не найдена
	 */
	boolean updateCategory(@NonNull Category updatedCategory);

	/**
	 * Удаляет существующую категорию
	 *
	 * @param removingCategory категория к удалению
	 * @return Результат удаления - true если удалилось, false если категория не найдена
	 */
	boolean removeCategory(@NonNull Category removingCategory);

	/**
	 * Возвращает корневые элементы
	 *
	 * @return Курсор с корневыми элементами
	 */
	@NonNull
	DtoCursorWrapper<Category> getRootCategories();

    /**
     * Удаляет все категории
     */
	void removeAll();

	/**
	 * Возвращает идентификаторы категории и ее подкатегорий
	 *
	 * @param categoryId идентификатор категории
	 * @return набор идентификаторов категорий
	 */
	@NonNull
	Set<Long> findAllInCategoryIds(long categoryId);

	/**
	 * Ищет все категории указанного уровня
	 *
	 * @param level уровень, на котором необходимо осуществить поиск
	 * @return список всех категорий искомого уровня
	 */
	@NonNull
	List<Category> getCategoriesAtLevel(@IntRange(from = 0) int level);
}
