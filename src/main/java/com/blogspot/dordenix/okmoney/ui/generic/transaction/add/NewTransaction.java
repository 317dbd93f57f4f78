/*
 * Holds the editable state of the new-transaction window and turns it into a Transaction for
 * storing through toTransaction. Other classes of this package can set the fields directly, and
 * only some of them have getters or setters. toTransaction dereferences trnDate, account, category
 * and project without checks, so each must be non-null before it is called.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.add;

import com.blogspot.dordenix.okmoney.model.dto.Account;
import com.blogspot.dordenix.okmoney.model.dto.Category;
import com.blogspot.dordenix.okmoney.model.dto.Project;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;

import java.io.Serializable;
import java.util.Calendar;

/**
 * State of the new-transaction window, passed under NewTranFragment.PARAM_INITIAL_DATA. amount2
 * holds the parked operand of the keypad; a null transactionId means a new transaction.
 */
public class NewTransaction implements Serializable {
    /**
     * Date and time of the transaction; toTransaction stores it as epoch milliseconds through
     * getTimeInMillis.
     */
    Calendar trnDate;
    double amount;
    double amount2;
    Account account;
    Category category;
    Project project;
    String comment;
    boolean negativeZero;
    Long transactionId;
    long createTime;
    long lastModifyTime;
    String syncUuid;

    /**
     * The amount is stored without its sign (KeyPad applies it); the transaction is confirmed.
     */
    public Transaction toTransaction() {
        Transaction trn = new Transaction();
        // A null transactionId becomes 0, the id the DAOs treat as not stored, so saving inserts a
        // new row; a set id makes the save update that row.
        trn.setId(transactionId == null ? 0 : transactionId);
        trn.setTime(trnDate.getTimeInMillis());
        // The sign is dropped here: both -12.5 and 12.5 are stored as 12.5.
        trn.setAmount(Math.abs(amount));
        trn.setAccountId(account.getId());
        trn.setCategoryId(category.getId());
        trn.setProjectId(project.getId());
        trn.setNotes(comment);
        trn.setConfirmed(true);
        // createTime, lastModifyTime and syncUuid are carried through so an edited transaction
        // keeps the values the DAO gave it; for a new one they stay 0 and null until the DAO sets
        // them on insert.
        trn.setCreateTime(createTime);
        trn.setLastModifyTime(lastModifyTime);
        trn.setSyncUuid(syncUuid);
        return trn;
    }

    public Calendar getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(Calendar trnDate) {
        this.trnDate = trnDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount2() {
        return amount2;
    }

    public void setAmount2(double amount2) {
        this.amount2 = amount2;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setSyncUuid(String syncUuid) {
        this.syncUuid = syncUuid;
    }
}
