/* Stand-in for Fabric's Kit (io.fabric.sdk.android): a plain stand-in, the type Fabric.with accepts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
