// Stand-in for the Play licensing library's ServerManagedPolicy, written from the project's callers
// (okmoney/ui/main/MainActivity); only the members they use.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
