package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-report kit, a remote service that is not rebuilt: it does
 * nothing but let the app start.
 */
public class Crashlytics {
}
