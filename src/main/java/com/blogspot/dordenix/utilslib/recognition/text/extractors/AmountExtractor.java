/*
 * Turns free text into an amount and currency using a pluggable numbers dictionary and currencies
 * dictionary.
 */
package com.blogspot.dordenix.utilslib.recognition.text.extractors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.utilslib.recognition.text.currencies.CurrenciesDictionary;
import com.blogspot.dordenix.utilslib.recognition.text.numbers.NumbersDictionary;

public interface AmountExtractor {
    void setNumbersDictionary(@NonNull NumbersDictionary numbersDictionary);
    void setCurrenciesDictionary(@NonNull CurrenciesDictionary currenciesDictionary);
    /**
     * Both dictionaries must be set first; DefaultAmountExtractor returns null when no currency
     * matches and defaultCurrency is no known symbol, or when the text yields no digits.
     */
    @Nullable AmountExtractionResult extractAmount(@NonNull String text, @NonNull String defaultCurrency);
}
