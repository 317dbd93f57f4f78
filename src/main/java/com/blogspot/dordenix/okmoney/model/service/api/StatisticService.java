package com.blogspot.dordenix.okmoney.model.service.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.CategoryStatistic;

import java.util.Date;
import java.util.List;

/**
 * Every filter except currency is nullable, and a null filter leaves that dimension unrestricted.
 */
public interface StatisticService {

	/**
	 * Рассчитывает суммы по категориям
	 *
	 * @param startDate время начала интервала статистики
	 * @param endDate   время конца интервала
	 * @return список сумм по категориям
	 */
	List<CategoryStatistic> calculateCategoriesAmountStatistic(@Nullable Date startDate, @Nullable Date endDate, @NonNull String currency, @Nullable Long accountId,
															   @Nullable Long projectId, @Nullable Long parentCatId);
}
