// Stand-in for the Play licensing library's AESObfuscator, written from the project's callers
// (okmoney/ui/main/MainActivity); only the members they use. It keeps and derives nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
