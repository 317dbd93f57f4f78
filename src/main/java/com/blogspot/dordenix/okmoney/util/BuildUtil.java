package com.blogspot.dordenix.okmoney.util;

import com.blogspot.dordenix.okmoney.BuildConfig;

/**
 * Helpers about the current build; instances cannot be created.
 */
public final class BuildUtil {
    /**
     * Flavor name of the paid build.
     */
    static final String FLAVOR_PRO = "pro";

    private BuildUtil() {
        //no instances
    }

    /**
     * @return {@code true} for the paid (pro) flavor of the app
     */
    public static boolean isPro() {
        // The constant is compared first, so a null FLAVOR yields false instead of throwing.
        return FLAVOR_PRO.equals(BuildConfig.FLAVOR);
    }
}
