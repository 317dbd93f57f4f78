/*
 * Assembles an AmountExtractor for Russian-language text by pairing DefaultAmountExtractor with
 * the Russian currency and number dictionaries.
 */
package com.blogspot.dordenix.utilslib.recognition.text.factory;

import com.blogspot.dordenix.utilslib.recognition.text.currencies.RussianCurrenciesDictionary;
import com.blogspot.dordenix.utilslib.recognition.text.extractors.AmountExtractor;
import com.blogspot.dordenix.utilslib.recognition.text.extractors.DefaultAmountExtractor;
import com.blogspot.dordenix.utilslib.recognition.text.numbers.RussianNumbersDictionary;

public class RussianAmountExtractorFactory {
    private RussianAmountExtractorFactory() {
    }

    /**
     * Each call creates a new extractor with its own dictionary instances, both set before
     * returning so extractAmount can be called right away.
     */
    public static AmountExtractor build() {
        AmountExtractor amountExtractor = new DefaultAmountExtractor();
        amountExtractor.setCurrenciesDictionary(new RussianCurrenciesDictionary());
        amountExtractor.setNumbersDictionary(new RussianNumbersDictionary());
        return amountExtractor;
    }
}
