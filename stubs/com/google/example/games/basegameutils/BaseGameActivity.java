// Stand-in for the BaseGameUtils sign-in helper activity: Play Games sign-in is not rebuilt here.
// Sign-in connects the stand-in client where clients were requested before onCreate.
package com.google.example.games.basegameutils;

import android.os.Bundle;

import com.cytelor.marmalade.LoaderActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends LoaderActivity
{
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;

    private int mRequestedClients = 0;
    private GoogleApiClient mClient;

    protected void setRequestedClients(int requestedClients)
    {
        mRequestedClients = requestedClients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (mRequestedClients != 0)
            mClient = new GoogleApiClient();
    }

    protected GoogleApiClient getApiClient()
    {
        return mClient;
    }

    protected void beginUserInitiatedSignIn()
    {
        if (mClient == null)
        {
            onSignInFailed();
            return;
        }
        mClient.connect();
        onSignInSucceeded();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
