/*
 * Lists Russian number words, from billions down to zero, as patterns that DefaultAmountExtractor
 * replaces with digit blocks in list order on lower-cased text. Adjacent blocks are then combined:
 * a block smaller than the one before is added and a larger one multiplies. For example, "две с
 * половиной тысячи" becomes "2 1000 500", giving 2 × 1000 + 500 = 2500.
 */
package com.blogspot.dordenix.utilslib.recognition.text.numbers;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RussianNumbersDictionary implements NumbersDictionary {
    private static final long serialVersionUID = -3095089204080044672L;
    /**
     * Filled once by the constructor; callers only see it through an unmodifiable view.
     */
    private final List<NumberFormat> ruDictionary = new ArrayList<>();

    public RussianNumbersDictionary() {
        prepareDictionary();
    }

    @Override
    public @NonNull
    List<NumberFormat> getNumbers() {
        return Collections.unmodifiableList(ruDictionary);
    }

    /**
     * Patterns are Java regular expressions applied with replaceAll, and [^\\s]* absorbs case
     * endings such as тысяча, тысячи and тысяч. The "с половиной" and "полтора" forms accept
     * either the word or the digits already put in its place, so they match whether or not the
     * bare word was replaced first.
     */
    private void prepareDictionary() {
        List<NumberFormat> dic = ruDictionary;
        dic.add(new NumberFormat(1_000_000_000, 500_000_000, "с половиной (1000000000|миллиард[^\\s]*)"));
        dic.add(new NumberFormat(1_000_000_000, 500_000_000, "полтора (1000000000|миллиард[^\\s]*)"));
        dic.add(new NumberFormat(1_000_000_000, 0, "миллиард[^\\s]*"));

        dic.add(new NumberFormat(1_000_000, 500_000, "с половиной (1000000|миллион[^\\s]*)"));
        dic.add(new NumberFormat(1_000_000, 500_000, "полтора (1000000|миллион[^\\s]*)"));
        dic.add(new NumberFormat(1_000_000, 0, "миллион[^\\s]*"));

        dic.add(new NumberFormat(1_000, 500, "с половиной (1000|тысяч[^\\s]*)"));
        dic.add(new NumberFormat(1_000, 500, "полторы (1000|тысяч[^\\s]*)"));
        dic.add(new NumberFormat(1_000, 0, "тысяч[^\\s]*"));

        dic.add(new NumberFormat(900, 0, "девятьсот"));
        dic.add(new NumberFormat(800, 0, "восемьсот"));
        dic.add(new NumberFormat(700, 0, "семьсот"));
        dic.add(new NumberFormat(600, 0, "шестьсот"));
        dic.add(new NumberFormat(500, 0, "пятьсот"));

        // The single optional character lets these match четыреста and триста.
        dic.add(new NumberFormat(400, 0, "четырест[^\\s]?"));
        dic.add(new NumberFormat(300, 0, "трист[^\\s]?"));
        dic.add(new NumberFormat(200, 0, "двести"));

        dic.add(new NumberFormat(90, 0, "девяносто"));
        // Words that also occur inside longer number words are guarded by whitespace lookarounds,
        // so сто is not taken out of девяносто and семь is not taken out of семьдесят. The
        // extractor adds a space before and after the text so the first and last words can still
        // match.
        dic.add(new NumberFormat(100, 0, "(?<=\\s)сто(?=\\s)"));
        dic.add(new NumberFormat(80, 0, "восемьдесят"));
        dic.add(new NumberFormat(70, 0, "семьдесят"));
        dic.add(new NumberFormat(60, 0, "шестьдесят"));
        dic.add(new NumberFormat(50, 0, "пятьдесят"));

        dic.add(new NumberFormat(40, 0, "(?<=\\s)сорок(?=\\s)"));
        dic.add(new NumberFormat(30, 0, "тридцать"));
        dic.add(new NumberFormat(20, 0, "двадцать"));

        dic.add(new NumberFormat(19, 0, "девятнадцать"));
        dic.add(new NumberFormat(18, 0, "восемнадцать"));
        dic.add(new NumberFormat(17, 0, "семнадцать"));
        dic.add(new NumberFormat(16, 0, "шестнадцать"));
        dic.add(new NumberFormat(15, 0, "пятнадцать"));
        dic.add(new NumberFormat(14, 0, "четырнадцать"));
        dic.add(new NumberFormat(13, 0, "тринадцать"));
        dic.add(new NumberFormat(12, 0, "двенадцать"));
        dic.add(new NumberFormat(11, 0, "одиннадцать"));
        dic.add(new NumberFormat(10, 0, "(?<=\\s)десять(?=\\s)"));
        dic.add(new NumberFormat(9, 0, "(?<=\\s)девять(?=\\s)"));
        dic.add(new NumberFormat(8, 0, "(?<=\\s)восемь(?=\\s)"));
        dic.add(new NumberFormat(7, 0, "(?<=\\s)семь(?=\\s)"));
        dic.add(new NumberFormat(6, 0, "(?<=\\s)шесть(?=\\s)"));
        dic.add(new NumberFormat(5, 0, "(?<=\\s)пять(?=\\s)"));
        dic.add(new NumberFormat(4, 0, "(?<=\\s)четыре(?=\\s)"));
        dic.add(new NumberFormat(3, 0, "(?<=\\s)три(?=\\s)"));
        dic.add(new NumberFormat(2, 0, "(?<=\\s)(две|два)(?=\\s)"));
        dic.add(new NumberFormat(1, 0, "(?<=\\s)(один|одна)(?=\\s)"));
        dic.add(new NumberFormat(0, 0, "(?<=\\s)(ноль|нуль)(?=\\s)"));
    }
}
