// Stand-in for the Fabric SDK's kit base class, so kits such as Crashlytics can be passed to
// Fabric.with.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's generic Kit<Result>, this has no members.
 */
public abstract class Kit {
}
