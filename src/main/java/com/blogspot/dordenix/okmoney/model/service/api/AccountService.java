package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

import java.util.Date;

/**
 * Интерфейс сервиса для работы со счетом
 */
public interface AccountService {

	/**
	 * Возвращает все счета по фильтру
	 *
	 * @param currency        валюта
	 * @return Обертки курсора с присоединенным переносчиком в виде списка {@link Account}
	 */
	@NonNull
	DtoCursorWrapper<Account> getAccounts(@Nullable String currency);

	/**
	 * Возвращает счет по уникальному идентификатору
	 *
	 * @param id уникальный идентификатор счета
	 * @return найденный счет или <b>null</b>, если нет счета
	 */
	@Nullable
	Account getAccount(long id);

	/**
	 * Рассчитывает баланс счета
	 *
	 * @param accountId уникальный идентификатор счета для расчета
	 * @return Баланс счета
	 */
	double getAccountBalance(long accountId, @Nullable Date startDate, @Nullable Date endDate);

	/**
	 * Сохраняет новый счет
	 *
	 * @param newAccount счет для сохранения
	 * @return Уникальный идентификатор сохраненного счета
	 */
	long addAccount(@NonNull Account newAccount);

	/**
	 * Обновляет существующий счет
	 *
	 * @param updatedAccount обновленный счет
	 * @return результат обновления - true если обновился, false если счет не найден
	 */
	boolean updateAccount(@NonNull Account updatedAccount);

	/**
	 * Удаляет существующий счет
	 *
	 * @param removingAccount счет к удалению
	 * @return Результат удаления - true если удалился, false если счет не найден
	 */
	boolean removeAccount(@NonNull Account removingAccount);

    /**
     * Удаляет все счета
     */
	void removeAll();
}
