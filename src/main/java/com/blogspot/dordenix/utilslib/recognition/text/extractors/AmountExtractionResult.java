/*
 * Holds what one amount extraction produced: the input text, the numeric amount, the matched
 * currency and the input with the amount and currency removed. DefaultAmountExtractor fills it
 * through the no-argument constructor and setters, and returns it only after a number has been
 * found, so a returned instance has all four values set.
 */
package com.blogspot.dordenix.utilslib.recognition.text.extractors;

import android.support.annotation.NonNull;

import com.blogspot.dordenix.utilslib.recognition.text.currencies.Currency;

import java.io.Serializable;

public class AmountExtractionResult implements Serializable {
    private static final long serialVersionUID = -8265657362126428141L;
    private String originalText;
    /**
     * Whole units plus cents divided by 100, so 150 with 50 cents is stored as 150.5.
     */
    private Double amount;
    private Currency currency;
    /**
     * Lower-cased text with short first and last words dropped and its first letter upper-cased.
     */
    private String originalWithoutAmount;

    public AmountExtractionResult() {
    }

    public AmountExtractionResult(String originalText, Double amount, Currency currency, String originalWithoutAmount) {
        this.originalText = originalText;
        this.amount = amount;
        this.currency = currency;
        this.originalWithoutAmount = originalWithoutAmount;
    }

    @NonNull
    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(@NonNull String originalText) {
        this.originalText = originalText;
    }

    @NonNull
    public Double getAmount() {
        return amount;
    }

    public void setAmount(@NonNull Double amount) {
        this.amount = amount;
    }

    @NonNull
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(@NonNull Currency currency) {
        this.currency = currency;
    }

    @NonNull
    public String getOriginalWithoutAmount() {
        return originalWithoutAmount;
    }

    public void setOriginalWithoutAmount(@NonNull String originalWithoutAmount) {
        this.originalWithoutAmount = originalWithoutAmount;
    }
}
