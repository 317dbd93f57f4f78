package com.blogspot.dordenix.utilslib.recognition.text.extractors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blogspot.dordenix.utilslib.recognition.text.currencies.CurrenciesDictionary;
import com.blogspot.dordenix.utilslib.recognition.text.currencies.Currency;
import com.blogspot.dordenix.utilslib.recognition.text.numbers.NumberFormat;
import com.blogspot.dordenix.utilslib.recognition.text.numbers.NumbersDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the lowercased text step by step: currency to a placeholder, word numbers to digits,
 * then adds up the digit blocks that come before the placeholder.
 */
public class DefaultAmountExtractor implements AmountExtractor {
    private CurrenciesDictionary currenciesDictionary;
    private NumbersDictionary numbersDictionary;
    private static final String CURRENCY_PLACEHOLDER = "#{C}";
    /**
     * Matches only the separator, never the digits, so replacing matches with "" joins "1 500 "
     * into "1500 ". The lookahead needs a non-digit after the three digits, so "1.50" keeps its
     * dot.
     */
    private static final String SPACE_SEPARATED_DIGITS = "(?<=\\d{1})(\\s{1,2}|'|,|\\.|`)(?=\\d{3}[^\\d])";

    public DefaultAmountExtractor() {
    }

    @Override
    public void setNumbersDictionary(@NonNull NumbersDictionary numbersDictionary) {
        this.numbersDictionary = numbersDictionary;
    }

    @Override
    public void setCurrenciesDictionary(@NonNull CurrenciesDictionary currenciesDictionary) {
        this.currenciesDictionary = currenciesDictionary;
    }

    @Override
    public @Nullable
    AmountExtractionResult extractAmount(@NonNull String origText, @NonNull String defaultCurrency) {
        AmountExtractionResult rv = new AmountExtractionResult();
        rv.setOriginalText(origText);
        // The trailing space lets patterns that need whitespace or a non-digit after a word or
        // number match at the very end.
        String s = origText.toLowerCase() + " ";
        List<Currency> currencies = currenciesDictionary.getCurrencies();
        int currencyStartIdx = -1;
        Currency defCur = null;
        // First matching currency wins, so dictionary order decides between overlapping patterns.
        // The default is only found if it comes before the matching entry.
        for (Currency cur : currencies) {
            if (cur.getSymbol().equals(defaultCurrency))
                defCur = cur;
            Pattern cp = Pattern.compile(cur.getRegExp());
            Matcher cm = cp.matcher(s);
            if (cm.find()) {
                currencyStartIdx = cm.start();
                rv.setCurrency(cur);
                s = cm.replaceAll(CURRENCY_PLACEHOLDER);
                break;
            }
        }
        if (currencyStartIdx == -1) {
            if (defCur == null)
                return null;
            rv.setCurrency(defCur);
            // With no currency in the text, the placeholder is appended so all numbers lie before
            // it and count toward the amount.
            s = s + " " + CURRENCY_PLACEHOLDER;
        }
        /*
         * now we should remove thousands separators between digits
         * (one or two spaces, apostrophe, comma, dot or backtick followed by three digits)
         * a cents separator before only two digits is preserved
         */
        Pattern pd = Pattern.compile(SPACE_SEPARATED_DIGITS);
        Matcher md = pd.matcher(s);
        if (md.find()) {
            s = md.replaceAll("");
        }
        /*
         * now we need to normalize string - remove multiple spaces
         */
        while (s.contains("  ")) {
            // Repeats because one pass turns three spaces into two.
            s = s.replaceAll("\\s{2}", " ");
        }
        // Leading space lets the (?<=\s) lookbehinds in dictionary patterns match a number word at
        // the very start.
        String s1 = " " + s;
        List<NumberFormat> numberFormats = numbersDictionary.getNumbers();
        for (NumberFormat nf : numberFormats) {
            // Runs in dictionary order, so longer phrases must be listed before the words they
            // contain.
            s1 = s1.replaceAll(nf.getRegExp(), nf.getStrNumber());
        }
        List<Long> nums = new ArrayList<>();
        long prevNum = 0;
        int prevStart = -1;
        int prevEnd = -1;
        int start = -1;
        int end = -1;
        int numRegionStart = -1;
        int numRegionEnd = -1;
        boolean prevReduced = false;
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(s1);
        // Recomputed because the number-word replacements shift positions in s1.
        currencyStartIdx = s1.indexOf(CURRENCY_PLACEHOLDER);
        while (m.find()) {
            start = m.start();
            end = m.end();
            if (start > currencyStartIdx)
                break;// we reached the currency
            // A gap of two or more characters between blocks means separate numbers; only the
            // block nearest the currency is kept.
            if (prevEnd != -1 && prevEnd + 2 <= start) {
                // we found two number blocks which are separated with more than 1 space
                // this means, that first block is not amount
                // also, if we are before currency index, we should leave this number only
                if (currencyStartIdx > start) {
                    // reset counters
                    nums.clear();
                    prevNum = 0;
                    prevStart = -1;
                    prevEnd = -1;
                    prevReduced = false;
                }
            }
            if (prevStart == -1 || prevEnd == -1) {// first block
                prevNum = Long.valueOf(m.group());
                nums.add(prevNum);
                // now set this block as bounds of text containing amount value
                numRegionStart = start;
                numRegionEnd = end;
            } else if (prevEnd + 2 > start) {
                // block switch due to different numbers division
                numRegionEnd = end;
                long now = Long.valueOf(m.group());
                // A smaller block after a larger one adds to it, a larger one multiplies it. For
                // "2 1000 500" the list becomes 2000 and then 2500; "3 100 20" gives 300 and then
                // 320.
                if (prevNum / 10L > now / 10L) {
                    // step down
                    if (prevReduced) {
                        long lastIn = nums.get(nums.size() - 1);
                        lastIn += now;
                        nums.remove(nums.size() - 1);
                        nums.add(lastIn);
                    } else {
                        nums.add(now);
                    }
                    prevReduced = true;
                } else {
                    // multiply
                    prevReduced = false;
                    long lastIn = nums.get(nums.size() - 1);
                    lastIn = lastIn * now;
                    nums.remove(nums.size() - 1);
                    nums.add(lastIn);
                }
                prevNum = now;
            }
            prevStart = start;
            prevEnd = end;
        }
        if (start != -1 && end != -1) {
            // now lets' try to read cents
            long cents = 0;
            int centsTxtEndIdx = 0;
            // Runs only when the last block read starts right after the placeholder and one space,
            // as in "150 #{C} 50". That block is read as cents.
            if (start - currencyStartIdx == CURRENCY_PLACEHOLDER.length() + 1 && end + 3 < s1.length()) {
                // found another number after currency
                // like 150 $ 50 or 10 usd 23
                centsTxtEndIdx = s1.indexOf(" ", end + 3);
                // is it last word?
                if (centsTxtEndIdx == -1)
                    centsTxtEndIdx = s1.length();
                String centsStr = s1.substring(start, end);
                try {
                    cents = Long.valueOf(centsStr);
                    // Adds the single character after the cents block, so a following digit is
                    // added, not appended.
                    String secondCentsStr = s1.substring(end + 1, end + 2);
                    try {
                        long cents2 = Long.valueOf(secondCentsStr);
                        cents += cents2;
                    } catch (NumberFormatException ignored) {// nothing to do
                    }
                } catch (NumberFormatException ignored) {
                    cents = 0;
                }
                if (cents >= 100)
                    cents = 0;
            }
            String s2;
            if (numRegionStart != -1 && numRegionEnd != -1) {
                s2 = s1.substring(0, numRegionStart) + s1.substring(numRegionEnd);
                // trying to remove cents text from original string
                if (cents > 0 && cents < 100) {
                    start = start - (numRegionEnd - numRegionStart);
                    centsTxtEndIdx = centsTxtEndIdx - (numRegionEnd - numRegionStart);
                    centsTxtEndIdx = currenciesDictionary.getCentsTxtEndIdx(s2, start, centsTxtEndIdx);
                    s2 = s2.substring(0, start) + s2.substring(centsTxtEndIdx);
                }
            } else {// looks like there is no number before the currency
                s2 = s1.replaceAll(p.pattern(), "");
            }
            long num = 0;
            for (Long n : nums) {
                num += n;
            }
            rv.setAmount(num + ((double) cents) / 100.0);
            // now remove currency and calculate original text w/o amount
            String s3 = s2.replace(CURRENCY_PLACEHOLDER, "");
            /*
             * now we shall remove multiple spaces
             */
            while (s3.contains("  ")) {
                s3 = s3.replaceAll("\\s{2}", " ");
            }
            s3 = s3.trim();
            // remove first word if it is very short, like "i"
            int firstSpaceIdx = s3.indexOf(" ");
            // Drops the first word when it has at most two characters and more than three
            // characters follow it.
            if (firstSpaceIdx < 3 && firstSpaceIdx + 3 < s3.length()) {
                // t.e. this word is very low in terms of length
                s3 = s3.substring(firstSpaceIdx + 1);
            }
            // remove last word if it is very short, like "to"
            int lastSpaceIdx = s3.lastIndexOf(" ");
            // Drops the last word when it has at most two characters.
            if (lastSpaceIdx > 3 && lastSpaceIdx + 4 > s3.length()) {
                // the word after lastSpaceIdx has at most two characters
                s3 = s3.substring(0, lastSpaceIdx);
            }
            // Capitalizes only results longer than two characters.
            s3 = s3.length() > 2 ? s3.substring(0, 1).toUpperCase() + s3.substring(1) : s3;
            rv.setOriginalWithoutAmount(s3);
        } else {
            rv = null;
        }
        return rv;
    }
}
