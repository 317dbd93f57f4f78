// Stand-in for the Play licensing library's Policy, written from the project's callers
// (okmoney/ui/main/MainActivity); only the members they use.
package com.google.android.vending.licensing;

/**
 * Reason codes a licence answer carries.
 */
public interface Policy {
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
