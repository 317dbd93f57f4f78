/*
 * String helpers: converting between camelCase and underscore names, money formatting with
 * space-grouped thousands, blank and empty checks, comma joining, string repetition and a fuzzy 0
 * to 100 substring match score that recurses for multi-word queries.
 */
package com.blogspot.dordenix.utilslib.util.text;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;

public final class StringUtils {

	private StringUtils() {}

    /**
     * DecimalFormat is not thread-safe, so each thread builds its own instance on its first get();
     * the pattern groups by three with a space and prints no fraction, e.g. 1234567.8 becomes "1
     * 234 568".
     */
    final static ThreadLocal<DecimalFormat> MONEY_NO_CENTS_THREAD_SAFE_FORMATTER = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            DecimalFormat rv = new DecimalFormat("###,###");
            DecimalFormatSymbols symbols = rv.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            rv.setDecimalFormatSymbols(symbols);
            return rv;
        }
    };

    /**
     * Same per-thread setup, but up to two fraction digits with trailing zeros dropped, e.g.
     * 1234.5 becomes "1 234.5"; the decimal separator stays the default locale's.
     */
    final static ThreadLocal<DecimalFormat> MONEY_CENTS_THREAD_SAFE_FORMATTER = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            DecimalFormat rv = new DecimalFormat("###,###.##");
            DecimalFormatSymbols symbols = rv.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            rv.setDecimalFormatSymbols(symbols);
            return rv;
        }
    };

	/**
	 * Convert string from "CamelUpperCase" or "camelLowerCase" to underscore
	 * e.g.
	 * abusinessAreAccount2Discount -> abusiness_are_account_2_discount
	 * abusinessAreAccount -> abusiness_are_account
	 * AbusinessAreAccount -> abusiness_are_account
	 * Test -> test
	 * Test1 -> test_1
	 * Test12 -> test_12
	 * Test12Two -> test_12_two
	 * Test12ThreeStrange -> test_12_three_strange
	 * Test1Four -> test_1_four
	 * Test1Four2Five -> test_1_four_2_five
	 * FourThreeTwoOne -> four_three_two_one
	 * FourThreeTwo1One -> four_three_two_1_one
	 * @param camelCase String to convert to underscore notation
	 * @return underscore representation of passed param
	 */
	@NonNull
	public static String camelCaseToUnderscore(@NonNull String camelCase){
		// Tracks the last index of an underscore, uppercase and digit character; an underscore is
		// inserted only where a digit run or uppercase run starts and the previous character is
		// not already an underscore, so "Test12Two" gives test_12_two and "ABC" gives abc.
		StringBuilder underscoreBuilder = new StringBuilder();
        final int len = camelCase.length();
        int lastUnderscoreIdx = -1, lastUpperCaseIdx = -1, lastDigitIdx = -1;
		for(int curIdx = 0; curIdx < len; curIdx++){
            String curChar = camelCase.substring(curIdx, curIdx + 1);

            boolean curCharUnderscore = curChar.equals("_"),
                curCharDigit = (curChar.charAt(0) >= '0' && curChar.charAt(0) <= '9'),
                curCharUpperCase = !curCharDigit && !curCharUnderscore && (curChar.equals(curChar.toUpperCase()));

			boolean digitChainStarts = curCharDigit && lastDigitIdx + 1 < curIdx,
                    upperCaseChainStarts = curCharUpperCase && lastUpperCaseIdx + 1 < curIdx,
                    needUnderscore = (digitChainStarts || upperCaseChainStarts) && (lastUnderscoreIdx + 1 < curIdx);
			if(needUnderscore) {
                underscoreBuilder.append("_");
                lastUnderscoreIdx = curIdx - 1;
            }

            underscoreBuilder.append(curChar.toLowerCase());
			if(curCharUnderscore) lastUnderscoreIdx = curIdx;
			if(curCharUpperCase) lastUpperCaseIdx = curIdx;
			if(curCharDigit) lastDigitIdx = curIdx;
		}
		return underscoreBuilder.toString();
	}

	/**
	 * Convert underscore string to camel case string
	 * e.g.
	 * abusiness_are_account_2_discount -> abusinessAreAccount2Discount
	 * @param underscore String to convert to camel case notation
	 * @return camel case string
	 */
	@NonNull
	public static String underscoreToCamelCase(@NonNull String underscore) {
		// Every '_' is dropped and the next non-underscore character uppercased, so runs of
		// underscores collapse, a trailing one vanishes and a leading one capitalises the first
		// letter ("_a" gives "A").
		StringBuilder camelCase = new StringBuilder();
		final int len = underscore.length();
		boolean toUpperCase = false;
		for(int i = 0 ; i < len ; i++) {
			String idxChar = underscore.substring(i, i + 1);
			if(idxChar.equals("_")) {
				toUpperCase = true;
			} else {
				if(toUpperCase) idxChar = idxChar.toUpperCase();
				camelCase.append(idxChar);
				toUpperCase = false;
			}
		}
		return camelCase.toString();
	}

    @NonNull
    public static String formatMoneyNoCents(double amount, @Nullable String currencySymbol) {
        // The currency symbol is appended after one space only when it is non-null.
        return MONEY_NO_CENTS_THREAD_SAFE_FORMATTER.get().format(amount) + (currencySymbol == null ? "" : " " + currencySymbol);
    }

    @NonNull
    public static String formatMoneyCents(double amount, @Nullable String currencySymbol) {
        return MONEY_CENTS_THREAD_SAFE_FORMATTER.get().format(amount) + (currencySymbol == null ? "" : " " + currencySymbol);
    }

    public static boolean isBlank(@Nullable String txt) {
        // trim() strips characters up to U+0020, so whitespace-only strings count as blank.
        return txt == null || txt.length() == 0 || txt.trim().length() == 0;
    }

    public static boolean isEmpty(@Nullable String txt) {
        return txt == null || txt.length() == 0;
    }

    /**
     * Joins each element's toString() with a bare comma and no quoting; an empty collection gives
     * "".
     */
    public static String collectionToCsvString(@NonNull Collection<?> collection){
        StringBuilder rv = new StringBuilder("");
        for(Object o : collection) {
            if(rv.length() > 0) rv.append(",");
            rv.append(o.toString());
        }
        return rv.toString();
    }

    /**
     * Prefix and postfix wrap the repeated block, e.g. ("-", 3, "[", "]") gives "[---]"; a count
     * of zero leaves only the wrappers.
     */
    public static String repeatCharacter(@NonNull String charToRepeat, @IntRange(from = 0) int repeatCount, @Nullable String prefix, @Nullable String postfix) {
        StringBuilder rv = new StringBuilder("");
        for(int i = 0 ; i < repeatCount; i++) {
            rv.append(charToRepeat);
        }
        if(prefix != null) rv.insert(0, prefix);
        if(postfix != null) rv.append(postfix);
        return rv.toString();
    }

    /**
     * Matching probability based on substrings.
     * @param searchIn String to search in
     * @param searchFor String to search for
     * @param ignoreCase true, if case should be ignored
     * @return calculated match probability
     */
    @IntRange(from = 0, to = 100)
    public static int calcMatchProbability(final @NonNull String searchIn, final @NonNull String searchFor, final boolean ignoreCase){
        // Trimming happens only with ignoreCase; otherwise both strings are used exactly as
        // passed.
        final String localSearchIn, localSearchFor;
        if(ignoreCase){
            localSearchIn = searchIn.toLowerCase().trim();
            localSearchFor = searchFor.toLowerCase().trim();
        } else {
            localSearchIn = searchIn;
            localSearchFor = searchFor;
        }

        // An empty search string is always contained, so it scores 100.
        if(localSearchIn.contains(localSearchFor)) return 100;
        String[] searchWords = localSearchFor.split("\\s+");
        // Recursive calls pass ignoreCase false since the strings are already normalised; the
        // running value halves toward each word's score, so later words weigh more: scores 100
        // then 0 give (100+100)/2=100, then (100+0)/2=50.
        if(searchWords.length > 1){
            int averageProbability = 100;
            for(String searchWord : searchWords){
                averageProbability = (averageProbability + calcMatchProbability(localSearchIn, searchWord, false))/2;
            }
            return averageProbability;
        } else {
            // shorten the search string from the end until it matches, but not below 3 chars
            String trimmedSearchFor = localSearchFor;
            int iteration = 0;
            // Drops one trailing character per step and scores the first contained prefix as
            // prefix length over original length: "hellox" in "hello world" finds "hello" after
            // one step, giving 5*100/6=83; a three-character prefix is still tried, but shorter
            // words that don't match score 0.
            while(trimmedSearchFor.length() > 3){
                ++iteration;
                trimmedSearchFor = trimmedSearchFor.substring(0, trimmedSearchFor.length() - 1);
                if(localSearchIn.contains(trimmedSearchFor)) return trimmedSearchFor.length() * 100 / (trimmedSearchFor.length() + iteration);
            }
        }
        return 0;
    }
}
