/*
 * Stand-in for io.fabric.sdk.android.Kit, the base type of the kits Fabric starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
