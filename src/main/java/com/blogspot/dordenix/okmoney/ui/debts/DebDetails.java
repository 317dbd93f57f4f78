/*
 * Holds one debtor row's loaded balance and currency, plus a prepared flag; its fields are
 * volatile so values set on one thread are visible on another.
 */
package com.blogspot.dordenix.okmoney.ui.debts;

import java.io.Serializable;

public class DebDetails implements Serializable {

    private static final long serialVersionUID = -1821072859089268576L;
    volatile Double balance = 0.0;
    volatile String currency = "";

    volatile boolean prepared = false;

    public boolean isPrepared() {
        return prepared;
    }

    public void setFrom(DebDetails another) {
        balance = another.balance;
        currency = another.currency;
        prepared = another.prepared;
    }
}
