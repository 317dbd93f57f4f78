/*
 * Supplies a fixed list of currencies for Russian-language text and trims the cents part of a
 * recognised amount. The constructor fills the list once through prepareDictionary, and
 * getCurrencies hands out a read-only view of it in insertion order. Each entry carries a Russian
 * name, a short sign and a regular expression that matches the currency word by its stem, or a
 * sign or short abbreviation after a digit or another token. getCentsTxtEndIdx cuts a candidate
 * cents span at a standalone "к" abbreviation.
 */
package com.blogspot.dordenix.utilslib.recognition.text.currencies;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RussianCurrenciesDictionary implements CurrenciesDictionary {
    private static final long serialVersionUID = -778443263544300450L;
    /**
     * Filled only in the constructor; being an ArrayList, it serializes along with the class.
     */
    private final List<Currency> ruCurrencies;

    public RussianCurrenciesDictionary() {
        ruCurrencies = new ArrayList<>();
        prepareDictionary();
    }

    @Override
    @NonNull
    public List<Currency> getCurrencies() {
        // A read-only view over the same list, so callers cannot add or remove currencies.
        return Collections.unmodifiableList(ruCurrencies);
    }

    @Override
    public int getCentsTxtEndIdx(@NonNull final String wholeText,
                                 final int centsStartIdx, final int probablyCentsTxtEndIdx) {
        int result = probablyCentsTxtEndIdx;
        // substring throws StringIndexOutOfBoundsException unless 0 <= centsStartIdx <=
        // probablyCentsTxtEndIdx <= wholeText.length().
        final String cutText = wholeText.substring(centsStartIdx, probablyCentsTxtEndIdx);
        // cut the text at a standalone "к" / "к." abbreviation of cents
        int cutHackIdx = cutText.indexOf(" к ");
        // The patterns are tried in this order and the first one found wins, even if a later
        // pattern occurs earlier in the span; " к." also catches the abbreviation at the very end
        // of the span.
        if (cutHackIdx == -1) {
            cutHackIdx = cutText.indexOf(" к. ");
        }
        if (cutHackIdx == -1) {
            cutHackIdx = cutText.indexOf(" к.");
        }
        if (cutHackIdx != -1) {
            // This equals centsStartIdx + cutHackIdx, the index of the space before "к". Example:
            // wholeText "10 р 50 к итого", centsStartIdx 5, end 15 gives cutText "50 к итого"
            // (length 10), " к " at 2, result 15 - (10 - 2) = 7, so the cents text is "50". With
            // no match the end index is returned unchanged.
            result = probablyCentsTxtEndIdx - (cutText.length() - cutHackIdx);
        }
        return result;
    }

    private void prepareDictionary() {
        // Word patterns need whitespace before the stem, and every pattern needs whitespace after
        // the match, so a currency at the very end of the text without trailing whitespace is not
        // matched.
        ruCurrencies.add(new Currency("Белорусский рубль", "Р",
                "(?<=\\s)белорусск[^\\s]{1,2} рубл[^\\s]{1,2}(?=\\s)"));
        ruCurrencies.add(new Currency("Рубль", "₽",
                "((?<=\\s)рубл[^\\s]{1,2}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))(руб|р)[^\\s]{0,1})(?=\\s)"));
        ruCurrencies.add(new Currency("Доллар", "$",
                "((?<=\\s)доллар[^\\s]{0,2}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))\\$)(?=\\s)"));
        ruCurrencies.add(new Currency("Евро", "€",
                "((?<=\\s)евро|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))€)(?=\\s)"));
        ruCurrencies.add(new Currency("Фунт", "£",
                "((?<=\\s)фунт[^\\s]{0,2}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))£)(?=\\s)"));
        ruCurrencies.add(new Currency("Гривна", "₴",
                "((?<=\\s)грив[^\\s]?н[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₴)(?=\\s)"));
        ruCurrencies.add(new Currency("Иена", "¥",
                "((?<=\\s)иен[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))¥)(?=\\s)"));
        ruCurrencies.add(new Currency("Бат", "฿",
                "((?<=\\s)бат[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))฿)(?=\\s)"));
        ruCurrencies.add(new Currency("Франк", "₣",
                "((?<=\\s)франк[^\\s]{0,2}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₣)(?=\\s)"));
        ruCurrencies.add(new Currency("Турецкая лира", "₺",
                "((?<=\\s)турецк[^\\s]{2,2} лир[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₺)(?=\\s)"));
        ruCurrencies.add(new Currency("Армянский драм", "֏",
                "((?<=\\s)драм[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))֏)(?=\\s)"));
        // The "лир" stem also matches the second word of "турецкая лира", so the same text can
        // match both this entry and the Turkish lira entry.
        ruCurrencies.add(new Currency("Лира", "₤",
                "((?<=\\s)лир[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₤)(?=\\s)"));
        ruCurrencies.add(new Currency("Тугрик", "₮",
                "((?<=\\s)тугрик[^\\s]{0,2}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₮)(?=\\s)"));
        ruCurrencies.add(new Currency("Драхма", "₯",
                "((?<=\\s)драхм[^\\s]{0,1}|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₯)(?=\\s)"));
        ruCurrencies.add(new Currency("Песо", "₱",
                "((?<=\\s)песо|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₱)(?=\\s)"));
        ruCurrencies.add(new Currency("Тенге", "₸",
                "((?<=\\s)тенге|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₸)(?=\\s)"));
        ruCurrencies.add(new Currency("Рупи", "₹",
                "((?<=\\s)рупи|(?<=(\\d[\\s]{0,1}|[^\\s][\\s]))₹)(?=\\s)"));
        // Like the Belarusian rouble entry, this and the krona entry match only the written word,
        // with no sign or abbreviation alternative.
        ruCurrencies.add(new Currency("Узбекский сум", "S",
                "(?<=\\s)узбекски[^\\s]{1,2} сум[^\\s]{0,2}(?=\\s)"));
        ruCurrencies.add(new Currency("Крона", "K",
                "(?<=\\s)крон[^\\s]{0,1}(?=\\s)"));
    }

}
