// Stand-in for Crashlytics (an outside crash reporting service, not served): the kit handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
