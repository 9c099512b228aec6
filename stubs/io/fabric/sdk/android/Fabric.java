// Stand-in for the Fabric SDK's entry point: with(Context, Kit...) accepts the kits and does
// nothing more; no crash reports are collected or sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // A new object each call, unlike Fabric's singleton.
        return new Fabric();
    }
}
