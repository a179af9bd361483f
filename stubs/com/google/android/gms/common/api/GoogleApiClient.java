// Stand-in for Google Play services' API client: no service is reached, connecting always works.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
    private boolean mConnected;

    public void connect()
    {
        mConnected = true;
    }

    public boolean isConnected()
    {
        return mConnected;
    }
}
