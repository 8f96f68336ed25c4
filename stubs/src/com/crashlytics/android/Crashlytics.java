// Stand-in for the Crashlytics kit (no registry serves it).
package com.crashlytics.android;

public class Crashlytics {
}
