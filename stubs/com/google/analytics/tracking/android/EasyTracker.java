/*
 * Stand-in for the analytics library's EasyTracker, which no package registry here serves.
 * It holds only the calls the app makes and records nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker
{
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance()
    {
        return instance;
    }

    public void activityStart(Activity activity)
    {
    }

    public void activityStop(Activity activity)
    {
    }
}
