package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.List;
import java.util.Set;

/**
 * Интерфейс сервиса для работы с проектами
 */
public interface ProjectService {

	/**
	 * Возвращает все проекты по фильтру
	 *
	 * @param parentId ид родительского проекта, в котором необходимо получить дочерние.
	 *                 Для верхнего уровня доступен отдельный вызов getRootProjects()
	 * @return Обертки курсора с присоединенным переносчиком в виде списка {@link Project}
	 */
	@NonNull
	DtoCursorWrapper<Project> getProjects(@Nullable Long parentId, @Nullable Boolean credit);

	/**
	 * Возвращает проект по уникальному идентификатору
	 *
	 * @param id уникальный идентификатор проекта
	 * @return найденный проект или <b>null</b>, если проекта нет
	 */
	@Nullable
	Project getProject(long id);

	/**
	 * Сохраняет новый проект
	 *
	 * @param newProject проект для сохранения
	 * @return Уникальный идентификатор сохраненного проекта
	 */
	long addProject(@NonNull Project newProject);

	/**
	 * Обновляет существующий проект
	 *
	 * @param updatedProject обновленный проект
	 * @return результат обновления - true если обновился, false если проект не найден
	 */
	boolean updateProject(@NonNull Project updatedProject);

	/**
	 * Удаляет существующий проект
	 *
	 * @param removingProject проект к удалению
	 * @return Результат удаления - true если удалился, false если проект не найден
	 */
	boolean removeProject(@NonNull Project removingProject);

	/**
	 * Возвращает корневые элементы
	 *
	 * @return Курсор с корневыми элементами
	 */
	@NonNull
	DtoCursorWrapper<Project> getRootProjects(@Nullable Boolean credit);

    /**
     * Removes every project, with no parent or archive filter.
     */
    void removeAll();

	/**
	 * Returns the ids for the given project and its nested projects, never null. An unknown id
	 * yields whatever the implementation finds, possibly an empty set.
	 */
	@NonNull
	Set<Long> findAllInProjectIds(long projectId);

	/**
	 * The level must be zero or greater, matching getCategoriesAtLevel in CategoryService. The
	 * returned list is never null.
	 */
	@NonNull
	List<Project> getProjectsAtLevel(@IntRange(from = 0) int level);
}
