// Stand-in for the Play Games v2 SDK initialise call (Play Games is not served here): does nothing.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
