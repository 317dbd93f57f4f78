package com.blogspot.dordenix.utilslib.recognition.text.currencies;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so implementations must keep all their fields serializable.
 */
public interface CurrenciesDictionary extends Serializable {

    @NonNull
    List<Currency> getCurrencies();

    /**
     * @param probablyCentsTxtEndIdx - found text probably ends with some cents associated text, but also it may continue
     * @return where is end of cents associated text
     */
    int getCentsTxtEndIdx(@NonNull final String wholeText, final int centsStartIdx, final int probablyCentsTxtEndIdx);
}
