package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker (not served): records nothing. The app only holds it.
 */
public class Tracker {
}
