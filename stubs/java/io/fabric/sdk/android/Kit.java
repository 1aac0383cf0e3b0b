// Stand-in for Fabric's Kit (crash reporting is not rebuilt): the type that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
