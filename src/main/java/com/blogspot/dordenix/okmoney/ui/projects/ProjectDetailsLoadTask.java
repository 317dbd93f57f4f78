/*
 * Loads summary figures for one project in the background and writes them into the PrjDetails
 * object it was given. The project service expands the project id into a set of ids, and
 * transactions for that set are fetched in the report currency. fillDetails then walks them once
 * to sum expenses and income and to build bar entries per month. execute returns that same
 * PrjDetails instance, now flagged as prepared.
 */
package com.blogspot.dordenix.okmoney.ui.projects;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.ProjectServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.ProjectService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.background.ShortTask;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ProjectDetailsLoadTask extends ShortTask<PrjDetails> {
	private static final long serialVersionUID = 5078853232279889571L;
	
	final Project project;
	final PrjDetails projectDetails;
	final String reportsCurrency;
	
	public ProjectDetailsLoadTask(@NonNull String id, @NonNull Project prj, @NonNull PrjDetails prjDetails, @NonNull String currency) {
		super(id);
		this.project = prj;
		this.projectDetails = prjDetails;
		this.reportsCurrency = currency;
	}
	
	@Nullable
	@Override
	public PrjDetails execute(@NonNull Context serviceCtx) {
		TransactionService transactionService = TransactionServiceFactory.build(serviceCtx);
		ProjectService prjSrv = ProjectServiceFactory.build(serviceCtx);
		Set<Long> allInPrjIds = prjSrv.findAllInProjectIds(project.getId());
		// Transactions are requested from a start date that TimeUtils.diffDays derives from now
		// and -1000. They are filtered to the ids in allInPrjIds and reported in reportsCurrency.
		DtoCursorWrapper<Transaction> allProjectTransactions = transactionService.getTransactionsMix(TimeUtils.diffDays(new Date(), -1000), null,
				null, null, true, null, null, allInPrjIds, reportsCurrency);
		projectDetails.allMonthlyExpenses = fillDetails(allProjectTransactions);
		// The cursor is closed only after fillDetails has read every row into projectDetails.
		allProjectTransactions.close();
		projectDetails.prepared = true;
		return projectDetails;
	}
	
	List<BarEntry> fillDetails(@NonNull DtoCursorWrapper<Transaction> allTransactions) {
		List<BarEntry> rv = new ArrayList<>();
		Calendar lastTrnTime = null;
		// These are reset before the empty check, so a project with no transactions still ends
		// with zero expenses, blank placeholder strings and an empty bar list.
		projectDetails.currency = reportsCurrency;
		projectDetails.allExpenses = 0.0;
		projectDetails.monthlyIn = " ";
		projectDetails.monthlyOut = " ";
		if (!allTransactions.moveToFirst()) {
			return rv;
		}
		Calendar now = Calendar.getInstance();
		double income = 0, outcome = 0;
		Transaction tran = new Transaction();
		Calendar trnTime = Calendar.getInstance();
		do {
			allTransactions.populateFromCurrentRow(tran);
			// transactions of category 1 are left out of the project totals
			if (tran.getCategoryId() == 1L) {
				continue;
			}
			trnTime.setTimeInMillis(tran.getTime());
			if (tran.getAmount() < 0) {
				projectDetails.allExpenses += -tran.getAmount();
				// outcome only mirrors the running expense total, so both hold the sum of the
				// absolute values of negative amounts; a zero amount counts as income.
				outcome = projectDetails.allExpenses;
			} else {
				income += tran.getAmount();
			}
			// A new bar starts whenever the month differs from the previous kept row, so there is
			// one bar per month only if the cursor returns rows grouped by month. For example, -50
			// then +20 in the same month give a single bar with y = -30.
			if (lastTrnTime == null || !TimeUtils.sameMonth(lastTrnTime, trnTime)) {
				BarEntry entry = new BarEntry(TimeUtils.monthsBetween(now, trnTime), Double.valueOf(tran.getAmount()).floatValue());
				rv.add(entry);
			} else {
				float nowMonthY = rv.get(rv.size() - 1).getY();
				rv.get(rv.size() - 1).setY(nowMonthY + Double.valueOf(tran.getAmount()).floatValue());
			}
			if (lastTrnTime == null) {
				lastTrnTime = Calendar.getInstance();
			}
			// Copied into its own Calendar because trnTime is reused for every row.
			lastTrnTime.setTimeInMillis(trnTime.getTimeInMillis());
		} while (allTransactions.moveToNext());
		projectDetails.monthlyIn =  "\u25B2" + "+" + StringUtils.formatMoneyNoCents(income, projectDetails.currency);
		projectDetails.monthlyOut = "\u25BC" + "-" + StringUtils.formatMoneyNoCents(outcome, projectDetails.currency);
		return rv;
	}
}
