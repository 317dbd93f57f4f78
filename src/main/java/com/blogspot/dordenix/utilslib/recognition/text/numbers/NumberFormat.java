/*
 * Maps one regular-expression pattern for a spoken number to the digits that replace it in the
 * text before amounts are parsed.
 */
package com.blogspot.dordenix.utilslib.recognition.text.numbers;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class NumberFormat implements Serializable {

    private static final long serialVersionUID = -8404424765696116782L;
    private long number;

    private long add;
    private String regExp;


    public NumberFormat(long number, long add, @NonNull String regExp) {
        this.number = number;
        this.add = add;
        this.regExp = regExp;
    }


    public long getNumber() {
        return number;
    }

    /**
     * Yields the replacement text; a positive add becomes a second digit block, so number 1000
     * with add 500 gives "1000 500", which DefaultAmountExtractor sums to 1500 because the second
     * block is smaller.
     */
    public String getStrNumber() {
        return add > 0 ? String.valueOf(number) + " " + String.valueOf(add) : String.valueOf(number);
    }

    public void setNumber(long number) {
        this.number = number;
    }

    @NonNull
    public String getRegExp() {
        return regExp;
    }

    public void setRegExp(@NonNull String regExp) {
        this.regExp = regExp;
    }

    public long getAdd() {
        return add;
    }

    public void setAdd(long add) {
        this.add = add;
    }
}
