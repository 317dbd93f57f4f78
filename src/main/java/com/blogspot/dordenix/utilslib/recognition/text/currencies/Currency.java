package com.blogspot.dordenix.utilslib.recognition.text.currencies;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A currency of a dictionary: its name, its symbol and the regex that finds it in a spoken text.
 */
public class Currency implements Serializable {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = -3266934160785017946L;
    private final String name;
    private final String symbol;
    private final String regExp;


    /**
     * Every field is final, so an instance never changes after construction.
     */
    public Currency(@NonNull String name, @NonNull String symbol, @NonNull String regExp) {
        this.name = name;
        this.symbol = symbol;
        this.regExp = regExp;
    }


    @NonNull
    public String getSymbol() {
        return symbol;
    }

    @NonNull
    public String getRegExp() {
        return regExp;
    }
}
