/*
 * Service over TransactionDao and AccountDao for transactions: filtered queries, balances, bulk
 * changes to unconfirmed rows, and a guess of a new transaction's account, category and project
 * from voice input. The DAO query takes no currency, so each currency filter is turned into the
 * set of account ids with that currency and merged with any account filter before the call. The
 * voice path combines AmountExtractor output, a backward text-match scan over recent confirmed
 * transactions and, when that finds nothing good enough, the DAO's most-probable lookup. All three
 * collaborators are injected through setters.
 */
package com.blogspot.dordenix.okmoney.model.service.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.okmoney.model.dao.api.AccountDao;
import com.blogspot.dordenix.okmoney.model.dao.api.TransactionDao;
import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;
import com.blogspot.dordenix.utilslib.recognition.text.extractors.AmountExtractionResult;
import com.blogspot.dordenix.utilslib.recognition.text.extractors.AmountExtractor;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TransactionServiceImpl implements TransactionService {

    /**
     * Bounds how many rows the voice-input scan reads; it is split into five steps of 600 that
     * each lower the match score needed to stop.
     */
    static final int MAX_TRANS_LOOKUP_TO_SEARCH_COMMENT_MATCH = 3000;

    private TransactionDao transactionDao;
    private AccountDao accountDao;

    /**
     * Used only by the voice-input path, to pull an amount, a currency and the leftover text out
     * of the spoken phrase.
     */
    private AmountExtractor amountExtractor;


    @Nullable
    @Override
    public Transaction getTransaction(long id) {
        return transactionDao.getTransaction(id);
    }

    /**
     * Takes id sets so callers can pass whole subtrees; the currency merge below is the only
     * change made before the DAO query.
     */
    @NonNull
    @Override
    public DtoCursorWrapper<Transaction> getTransactionsMix(@Nullable Date dateFrom,
                                                            @Nullable Date dateTo,
                                                            @Nullable Double amountFrom,
                                                            @Nullable Double amountTo,
                                                            @Nullable Boolean confirmed,
                                                            @Nullable Set<Long> accountIds,
                                                            @Nullable Set<Long> categoryIds,
                                                            @Nullable Set<Long> projectIds,
                                                            @Nullable String currency) {

        Set<Long> myAccountIds;
        if (accountIds == null) {
            myAccountIds = null;
        } else {
            // The caller's set is copied so that retainAll below narrows only the local copy.
            myAccountIds = new HashSet<>(accountIds.size());
            myAccountIds.addAll(accountIds);
        }

        // With a currency and no accounts, all accounts of that currency are used. With both, only
        // their intersection is used: accounts {1, 2} and currency accounts {2, 3} give {2}.
        // Finished accounts are kept here.
        if (currency != null) {
            Set<Long> filterByCurrency = findAccountIdsByCurrency(currency, false);
            if (myAccountIds == null) {
                myAccountIds = new HashSet<>();
                myAccountIds.addAll(filterByCurrency);
            } else {
                myAccountIds.retainAll(filterByCurrency);
            }
        }

        return transactionDao.getTransactions(dateFrom, dateTo, amountFrom, amountTo,
                confirmed, myAccountIds, categoryIds, projectIds);
    }

    @NonNull
    @Override
    public DtoCursorWrapper<Transaction> getTransactions(@Nullable Date dateFrom,
                                                         @Nullable Date dateTo,
                                                         @Nullable Double amountFrom,
                                                         @Nullable Double amountTo,
                                                         @Nullable Boolean confirmed,
                                                         @Nullable Long accountId,
                                                         @Nullable Long categoryId,
                                                         @Nullable Long projectId,
                                                         @Nullable String currency) {
        // Same account and currency merge as getTransactionsMix, but each single id is wrapped in
        // a one-element set, so a category or project is not widened to its subtree.
        Set<Long> accountIds;
        if (accountId == null) {
            accountIds = null;
        } else {
            accountIds = new HashSet<>(1);
            accountIds.add(accountId);
        }

        if (currency != null) {
            Set<Long> filterByCurrency = findAccountIdsByCurrency(currency, false);
            if (accountIds == null) {
                accountIds = new HashSet<>();
                accountIds.addAll(filterByCurrency);
            } else {
                accountIds.retainAll(filterByCurrency);
            }
        }

        Set<Long> categoryIds;
        if (categoryId == null) {
            categoryIds = null;
        } else {
            categoryIds = new HashSet<>(1);
            categoryIds.add(categoryId);
        }

        Set<Long> projectIds;
        if (projectId == null) {
            projectIds = null;
        } else {
            projectIds = new HashSet<>(1);
            projectIds.add(projectId);
        }

        return transactionDao.getTransactions(dateFrom, dateTo, amountFrom, amountTo,
                confirmed, accountIds, categoryIds, projectIds);
    }

    @Override
    public long addTransaction(@NonNull Transaction transaction) {
        return transactionDao.addTransaction(transaction);
    }

    @Override
    public boolean removeTransaction(long id) {
        return transactionDao.removeTransaction(id);
    }

    @Override
    public boolean updateTransaction(@NonNull Transaction transaction) {
        return transactionDao.updateTransaction(transaction);
    }

    /**
     * Fills gaps in the DAO's best guess with the ids the caller gave: a field the DAO leaves at 0
     * takes the supplied id. When only a currency is given, the account is the first id the
     * HashSet yields for that currency, and that set has no defined order.
     */
    @NonNull
    @Override
    public Transaction findMostProbablyAccCatPrj(@Nullable Long accountId, @Nullable Long categoryId,
                                                 @Nullable Long projectId, @Nullable String currency) {
        if (currency != null && accountId == null) {
            Set<Long> filterByCurrency = findAccountIdsByCurrency(currency, false);
            if (!filterByCurrency.isEmpty()) {
                accountId = filterByCurrency.iterator().next();
            }
        }

        Transaction rv = transactionDao.findMostProbablyAccCatPrj(accountId, categoryId, projectId);
        if (rv.getAccountId() == 0 && accountId != null) {
            rv.setAccountId(accountId);
        }
        if (rv.getCategoryId() == 0 && categoryId != null) {
            rv.setCategoryId(categoryId);
        }
        if (rv.getProjectId() == 0 && projectId != null) {
            rv.setProjectId(projectId);
        }
        return rv;
    }


    public void setTransactionDao(@NonNull TransactionDao dao) {
        transactionDao = dao;
    }

    public void setAccountDao(@NonNull AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    public void setAmountExtractor(@NonNull AmountExtractor amountExtractor) {
        this.amountExtractor = amountExtractor;
    }


    @Override
    public void removeAll() {
        transactionDao.removeAll();
    }

    @Override
    public void removeAllUnconfirmed() {
        transactionDao.removeAllUnconfirmed();
    }

    @Override
    public void setAllConfirmed() {
        transactionDao.setAllConfirmed();
    }

    @NonNull
    @Override
    public Set<Long> findAccountIdsByCurrency(@NonNull String currency, boolean excludeHiddenAccounts) {
        // excludeHiddenAccounts drops accounts whose finished flag is set. The query filters pass
        // false, and the balance methods pass true.
        DtoCursorWrapper<Account> accounts = accountDao.getAccounts(currency);
        Account acc = new Account();

        Set<Long> rv = new HashSet<>();
        // moveToFirst guards the do-while, so an empty cursor adds nothing and an empty set is
        // returned.
        if (accounts.moveToFirst()) {
            do {
                accounts.populateFromCurrentRow(acc);
                if (!excludeHiddenAccounts || !acc.getFinished()) {
                    rv.add(acc.getId());
                }
            } while (accounts.moveToNext());
        }
        accounts.close();
        return rv;
    }


    /**
     * Fills in and returns a transaction for a spoken phrase. A given template is changed in place
     * and returned: its id becomes 0, a zero time becomes now, and it is marked confirmed.
     */
    @NonNull
    @Override
    public Transaction findMostProbablyTrnParamsByVoiceInput(@NonNull String voiceInput,
                                                             @Nullable Transaction template,
                                                             @NonNull String menuCurrency) {
        // The phrase is parsed when there is no template, when its amount is under 0.1, or when
        // its notes are blank. A template that has both an amount and notes skips the extractor
        // and is searched with no currency.
        boolean needProcessVoiceInput = (template == null)
                || (template.getAmount() < 0.1)
                || StringUtils.isBlank(template.getNotes());

        Transaction currentNewTransaction = template == null ? new Transaction() : template;
        currentNewTransaction.setId(0);
        currentNewTransaction.setTime(
                currentNewTransaction.getTime() == 0 ? System.currentTimeMillis() : currentNewTransaction.getTime());
        currentNewTransaction.setConfirmed(true);
        String searchCurrency = null; // all

        if (needProcessVoiceInput) {
            AmountExtractionResult amountCurrencyDesc = amountExtractor.extractAmount(voiceInput, menuCurrency);
            // Only missing values are taken from the extractor, so a template's amount or notes
            // win. The extracted currency then narrows the search below to accounts of that
            // currency.
            if (amountCurrencyDesc != null) {
                if (currentNewTransaction.getAmount() < 0.1) {
                    currentNewTransaction.setAmount(amountCurrencyDesc.getAmount());
                }
                if (StringUtils.isBlank(currentNewTransaction.getNotes())) {
                    currentNewTransaction.setNotes(amountCurrencyDesc.getOriginalWithoutAmount());
                }
                searchCurrency = amountCurrencyDesc.getCurrency().getSymbol();
            }
        }

        // filter by above detected criteria
        DtoCursorWrapper<Transaction> trnCursor = getTransactions(
                TimeUtils.diffDays(new Date(), -500), null, null, null, true,
                currentNewTransaction.getAccountId() == 0 ? null : currentNewTransaction.getAccountId(),
                currentNewTransaction.getCategoryId() == 0 ? null : currentNewTransaction.getCategoryId(),
                currentNewTransaction.getProjectId() == 0 ? null : currentNewTransaction.getProjectId(),
                searchCurrency);
        // moveAfterLast and then moveToPrev read the rows from the last one backwards. Only
        // confirmed transactions from the TimeUtils.diffDays(now, -500) date onward are included,
        // limited to any account, category and project already set.
        trnCursor.moveAfterLast();

        // scan for text match
        int bestProbability = 0;
        Transaction bestTran = null;
        int iteration = 0;
        Transaction dbTran = new Transaction();
        while (trnCursor.moveToPrev()) {
            trnCursor.populateFromCurrentRow(dbTran);

            if (!StringUtils.isBlank(dbTran.getNotes())) {
                // The stored notes are compared with the template's notes, or with the whole
                // phrase when those notes are blank.
                int nowMatchProbability = StringUtils.calcMatchProbability(dbTran.getNotes(),
                        StringUtils.isBlank(currentNewTransaction.getNotes()) ?
                                voiceInput : currentNewTransaction.getNotes(), true);
                if (nowMatchProbability > bestProbability) {
                    bestProbability = nowMatchProbability;
                    // dbTran is refilled on every row, so the best match is copied rather than
                    // kept as a reference.
                    bestTran = new Transaction(dbTran);
                }
            }
            // step is 600. The scan stops at once above 95, after 600 rows above 80, after 1200
            // above 70, after 1800 above 60, after 2400 above 50, and after 3000 rows in any case.
            int step = MAX_TRANS_LOOKUP_TO_SEARCH_COMMENT_MATCH / 5;
            if (bestProbability > 95
                    || (iteration > step && bestProbability > 80)
                    || (iteration > step * 2 && bestProbability > 70)
                    || (iteration > step * 3 && bestProbability > 60)
                    || (iteration > step * 4 && bestProbability > 50)
                    || (iteration > step * 5)) {
                // A stop with a score of 50 or less drops the match. If the cursor runs out before
                // any stop condition, the best match is kept whatever its score.
                if (bestProbability <= 50) {
                    bestTran = null;
                }
                break; // probability is high enough or we are lookup too much
            }
            iteration++;
        }
        trnCursor.close();

        if (bestTran == null) { // no good found - try just lookup in previous txs

            // The DAO's most probable ids fill every field still at 0. A field the DAO also leaves
            // at 0 falls back to id 1.
            Transaction mostProbablyTrn = findMostProbablyAccCatPrj(
                    currentNewTransaction.getAccountId() == 0 ? null : currentNewTransaction.getAccountId(),
                    currentNewTransaction.getCategoryId() == 0 ? null : currentNewTransaction.getCategoryId(),
                    currentNewTransaction.getProjectId() == 0 ? null : currentNewTransaction.getProjectId(),
                    searchCurrency);

            if (currentNewTransaction.getAccountId() == 0) {
                if (mostProbablyTrn.getAccountId() == 0) {
                    currentNewTransaction.setAccountId(1L);
                } else {
                    currentNewTransaction.setAccountId(mostProbablyTrn.getAccountId());
                }
            }
            if (currentNewTransaction.getCategoryId() == 0) {
                if (mostProbablyTrn.getCategoryId() == 0) {
                    currentNewTransaction.setCategoryId(1L);
                } else {
                    currentNewTransaction.setCategoryId(mostProbablyTrn.getCategoryId());
                }
            }
            if (currentNewTransaction.getProjectId() == 0) {
                if (mostProbablyTrn.getProjectId() == 0) {
                    currentNewTransaction.setProjectId(1L);
                } else {
                    currentNewTransaction.setProjectId(mostProbablyTrn.getProjectId());
                }
            }
        } else {
            // The matched transaction's account, category and project fill only the fields that
            // are not set already.
            if (currentNewTransaction.getAccountId() == 0) {
                currentNewTransaction.setAccountId(bestTran.getAccountId());
            }
            if (currentNewTransaction.getCategoryId() == 0) {
                currentNewTransaction.setCategoryId(bestTran.getCategoryId());
            }
            if (currentNewTransaction.getProjectId() == 0) {
                currentNewTransaction.setProjectId(bestTran.getProjectId());
            }
        }

        return currentNewTransaction;
    }

    /**
     * Balance over the accounts of that currency, leaving out finished accounts, with no date or
     * other filter.
     */
    @Override
    public double getBalanceByCurrency(@NonNull String currency) {
        return transactionDao.getBalance(null, null,
                findAccountIdsByCurrency(currency, true), null, null, null);
    }

    @Override
    public double calculateAllUnconfirmedBalance() {
        return transactionDao.getBalance(null, null, null, null, null, false);
    }

    @Override
    public double getBalance(@Nullable Date dateFrom, @Nullable Date dateTo, @NonNull String currency) {
        return transactionDao.getBalance(dateFrom, dateTo, findAccountIdsByCurrency(currency, true), null, null, null);
    }

    /**
     * Scales every unconfirmed amount by targetBalance divided by the current unconfirmed balance,
     * so the total moves to the target in proportion. For example, a balance of -200 and a target
     * of -150 give k = 0.75, which turns -40 into -30.
     */
    @Override
    public void updateAllUnconfirmedBalance(double targetBalance) {
        double originalBalance = calculateAllUnconfirmedBalance();
        double k = targetBalance / originalBalance; // proportional change
        DtoCursorWrapper<Transaction> trnCursor = getTransactions(null, null, null, null,
                false, null, null, null, null);
        trnCursor.moveAfterLast();

        Transaction dbTran = new Transaction();
        while (trnCursor.moveToPrev()) {
            trnCursor.populateFromCurrentRow(dbTran);

            // Amounts within 0.05 of zero keep their value, but every unconfirmed row is written
            // back either way.
            if (Math.abs(dbTran.getAmount()) > 0.05) {
                dbTran.setAmount(dbTran.getAmount() * k);
            }
            transactionDao.updateTransaction(dbTran);
        }
        trnCursor.close();
    }

    /**
     * Sets the given account, category and project on every unconfirmed transaction; a null
     * argument leaves that field as it is.
     */
    @Override
    public void updateAllUnconfirmedAccCatPrj(@Nullable Long accId, @Nullable Long catId, @Nullable Long prjId) {
        DtoCursorWrapper<Transaction> trnCursor = getTransactions(null, null, null, null,
                false, null, null, null, null);
        trnCursor.moveAfterLast();
        Transaction dbTran = new Transaction();
        while (trnCursor.moveToPrev()) {
            trnCursor.populateFromCurrentRow(dbTran);

            if (accId != null) {
                dbTran.setAccountId(accId);
            }

            if (catId != null) {
                dbTran.setCategoryId(catId);
            }

            if (prjId != null) {
                dbTran.setProjectId(prjId);
            }

            transactionDao.updateTransaction(dbTran);
        }
        trnCursor.close();
    }

    @Override
    public void moveAccTransactions(long fromAcc, long toAcc) {
        transactionDao.moveAccTransactions(fromAcc, toAcc);
    }

    @Override
    public void moveCatTransactions(long fromCat, long toCat) {
        transactionDao.moveCatTransactions(fromCat, toCat);
    }

    @Override
    public void movePrjTransactions(long fromPrj, long toPrj) {
        transactionDao.movePrjTransactions(fromPrj, toPrj);
    }

}
