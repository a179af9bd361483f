package com.bxgoogle;

/**
 * What the app's native side calls on BxActivity.singleton for Google Play services.
 */
public interface IGooglePlayServices
{
    void googleServicesShowLeaderboard(String identifier);

    void googleServicesShowLeaderboards();

    void googleServicesShowPlusOne();

    void googleServicesHidePlusOne();

    void googleServicesSignIn();

    void googleServicesSubmitScore(String identifier, long score);

    boolean isGoogleServicesSignedIn();
}
