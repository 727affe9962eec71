// Stand-in for Fabric's Kit: a Fabric module (Crashlytics, Answers).
package io.fabric.sdk.android;

public abstract class Kit {
}
