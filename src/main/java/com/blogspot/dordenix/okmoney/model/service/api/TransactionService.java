package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.Date;
import java.util.Set;

/**
 * Интерфейс сервиса для работы с операциями
 */
public interface TransactionService {

	/**
	 * Возвращает все операции по фильтру
	 *
	 * @return Обертки курсора с присоединенным переносчиком в виде списка {@link Transaction}
	 */
	@NonNull
	DtoCursorWrapper<Transaction> getTransactions(@Nullable Date startDate, @Nullable Date endDate,
                                                  @Nullable Double minAmount, @Nullable Double maxAmount, @Nullable Boolean confirmed,
                                                  @Nullable Long accountId, @Nullable Long categoryId, @Nullable Long projectId, @Nullable String currency);

	/**
	 * Возвращает все операции по фильтру с наборами счетов, категорий и проектов
	 *
	 * @return Обертки курсора с присоединенным переносчиком в виде списка {@link Transaction}
	 */
	@NonNull
	DtoCursorWrapper<Transaction> getTransactionsMix(@Nullable Date startDate, @Nullable Date endDate,
													 @Nullable Double minAmount, @Nullable Double maxAmount, @Nullable Boolean confirmed,
													 @Nullable Set<Long> accountIds, @Nullable Set<Long> categoryIds, @Nullable Set<Long> projectIds,
													 @Nullable String currency);

	/**
	 * Возвращает операцию по уникальному идентификатору
	 *
	 * @param id уникальный идентификатор операции
	 * @return найденная операция или <b>null</b>, если нет операции
	 */
	@Nullable
	Transaction getTransaction(long id);

	/**
	 * Сохраняет новую операцию
	 *
	 * @param newTransaction операция для сохранения
	 * @return Уникальный идентификатор сохраненной операции
	 */
    long addTransaction(@NonNull Transaction newTransaction);

	/**
	 * Обновляет существующую операцию
	 *
	 * @param updatedTransaction обновленная операция
	 * @return результат обновления - true если обновилась, false если операция не найдена
	 */
	boolean updateTransaction(@NonNull Transaction updatedTransaction);

	/**
	 * Удаляет существующую операцию
	 *
	 * @param id операция к удалению
	 * @return Результат удаления - true если удалилась, false если операция не найдена
	 */
    boolean removeTransaction(long id);

	/**
	 * Возвращает идентификаторы счетов по валюте
	 *
	 * @param confirmed признак подтвержденности
	 * @return список идентификаторов счетов
	 */
	@NonNull
	Set<Long> findAccountIdsByCurrency(@NonNull String currency, boolean confirmed);

	/**
	 * Рассчитывает баланс по переданной валюте
	 *
	 * @param currency валюта
	 */
	double getBalanceByCurrency(@NonNull String currency);

	/**
	 * Рассчитывает баланс по валюте в указанном интервале
	 *
	 * @param startDate время старта
	 * @param endDate   время финиша
	 * @param currency  валюта
	 */
	double getBalance(@Nullable Date startDate, @Nullable Date endDate, @NonNull String currency);

	/**
	 * Делает все операции подтвержденными
	 */
	void setAllConfirmed();

	/**
	 * Считает баланс всех неподтвержденных операций
	 */
	double calculateAllUnconfirmedBalance();

	/**
	 * Применяет баланс ко всем неподтвержденным операциям
	 *
	 * @param balance  Итоговый баланс
	 */
	void updateAllUnconfirmedBalance(double balance);

	/**
	 * Удаляет все неподтвержденные операции
	 */
	void removeAllUnconfirmed();

    /**
     * Полностью очищает таблицу операций
     */
	void removeAll();

	/**
	 * Переносит все операции с одного счета на другой
	 *
	 * @param fromAccountId с какого
	 * @param toAccountId   на какой
	 */
	void moveAccTransactions(long fromAccountId, long toAccountId);

	/**
	 * Переносит все операции с одной категории на другую
	 *
	 * @param fromCategoryId с какой
	 * @param toCategoryId   на какую
	 */
	void moveCatTransactions(long fromCategoryId, long toCategoryId);

	/**
	 * Переносит все операции с одного проекта на другой
	 *
	 * @param fromProjectId с какого
	 * @param toProjectId   на какой
	 */
	void movePrjTransactions(long fromProjectId, long toProjectId);

	/**
	 * Обновляет счет, категорию и проект у неподтвержденных операций
	 *
	 * @param accountId  Устанавливаемый счет
	 * @param categoryId Устанавливаемая категория
	 * @param projectId  Устанавливаемый проект
	 */
	void updateAllUnconfirmedAccCatPrj(@Nullable Long accountId, @Nullable Long categoryId, @Nullable Long projectId);

	/**
	 * Ищет наиболее вероятные счет, категорию и проект для операции
	 *
	 * @param accountId  счет, может быть не задан
	 * @param categoryId категория, может быть не задана
	 * @param projectId  проект, может быть не задан
	 * @param currency   валюта
	 * @return сущность операции с (опционально) проставленными счетом, категорией и проектом
	 */
	@NonNull
	Transaction findMostProbablyAccCatPrj(@Nullable Long accountId, @Nullable Long categoryId, @Nullable Long projectId, @Nullable String currency);

	/**
	 * Ищет наиболее вероятные параметры операции по голосовому вводу
	 *
	 * @param name             текст голосового ввода
	 * @param template         шаблон с заданными параметрами
	 * @param requestedCurrency запрашиваемая валюта
	 * @return сущность операции с (опционально) проставленными параметрами
	 */
	@NonNull
	Transaction findMostProbablyTrnParamsByVoiceInput(@NonNull String name, @Nullable Transaction template,
													  @NonNull String requestedCurrency);
}
