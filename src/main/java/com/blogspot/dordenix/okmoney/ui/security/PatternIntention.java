/*
 * Maps each mode of the pattern screen to the string carried in an Intent extra, and back again.
 */
package com.blogspot.dordenix.okmoney.ui.security;

public enum PatternIntention {

    LEARN_PATTERN("LEARN_PATTERN"),
    ASK_PATTERN("ASK_PATTERN");

    private final String intention;

    PatternIntention(String _intention) {
        this.intention = _intention;
    }

    public String getIntention() {
        return intention;
    }

    public static PatternIntention fromString(String _str) {
        for (PatternIntention intent : values()) {
            if (intent.getIntention().equals(_str)) {
                return intent;
            }
        }
        // A null string or any unmatched one, including a different letter case, ends here rather
        // than returning null.
        throw new IllegalArgumentException("Unknown intention: " + _str);
    }

}
