package com.bx.googleplayservices;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Tells whether Google Play services can be used on this device.
 */
public class Utils
{
    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static boolean _canUseServices = false;

    /** Play services can be used when their package is installed. */
    public static void checkAvailability(Activity activity)
    {
        try
        {
            activity.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            _canUseServices = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            _canUseServices = false;
        }
    }

    public static boolean canUseServices()
    {
        return _canUseServices;
    }
}
