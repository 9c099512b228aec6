// Stand-in for the Crashlytics kit: accepted by Fabric.with and does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
