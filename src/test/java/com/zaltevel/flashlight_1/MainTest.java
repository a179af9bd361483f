package com.zaltevel.flashlight_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.bx.googleplayservices.RequestCodes;
import com.bxgoogle.IGooglePlayServices;
import com.cytelor.marmalade.LoaderActivity;
import com.cytelor.marmalade.bxcustom.BxActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    private Main main;

    private IGooglePlayServices launch(boolean servicesInstalled)
    {
        if (servicesInstalled)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.google.android.gms");
        // Each launch builds a new Main, which replaces BxActivity.singleton, so the returned
        // services belong to this Main.
        main = Robolectric.buildActivity(Main.class).setup().get();
        return BxActivity.singleton;
    }

    @Test
    public void launchShowsHiddenPlusOneTopRightAndResumeInitialisesIt()
    {
        // create only, so the state before start and resume can be checked.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
        main = controller.get();
        assertSame(main, BxActivity.singleton);
        assertSame(main, LoaderActivity.m_Activity);
        PlusOneButton button = main.findViewById(main.getResources().getIdentifier("plus_one_medium_button", "id", main.getPackageName()));
        assertSame(button, main._mPlusOneMediumButton);
        assertEquals(View.INVISIBLE, button.getVisibility());
        // getRules is indexed by verb; TRUE there pins the button to the parent's top right.
        int[] rules = ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        button.setEnabled(false);
        controller.start().resume();
        assertTrue(button.isEnabled());
    }

    @Test
    public void signInFollowsTheResult()
    {
        IGooglePlayServices services = launch(true);
        assertFalse(services.isGoogleServicesSignedIn());
        services.googleServicesSignIn();
        assertTrue(services.isGoogleServicesSignedIn());
        main.onSignInFailed();
        assertFalse(services.isGoogleServicesSignedIn());
    }

    @Test
    public void nothingSignsInWithoutPlayServices()
    {
        IGooglePlayServices services = launch(false);
        services.googleServicesSignIn();
        services.googleServicesShowLeaderboards();
        assertFalse(services.isGoogleServicesSignedIn());
        // Without the package, neither call starts an activity for result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void leaderboardsStartWhenSignedIn()
    {
        IGooglePlayServices services = launch(true);
        services.googleServicesSignIn();
        services.googleServicesShowLeaderboard("best");
        IntentForResult one = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("best", one.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(RequestCodes.REQUEST_LEADERBOARDS, one.requestCode);
        services.googleServicesShowLeaderboards();
        IntentForResult all = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Games.Leaderboards.ACTION_SHOW_ALL_LEADERBOARDS, all.intent.getAction());
        assertEquals(RequestCodes.REQUEST_ALL_LEADERBOARDS, all.requestCode);
    }

    @Test
    public void leaderboardAskedSignedOutIsShownOnSignInAndDroppedOnFailure()
    {
        IGooglePlayServices services = launch(false);
        services.googleServicesShowLeaderboard("best");
        // Without Play services, a failed sign-in drops the asked-for leaderboard, so a later
        // success shows nothing.
        main.onSignInFailed();
        main.onSignInSucceeded();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        services = launch(true);
        // With Play services present, asking while signed out still starts the screen before the
        // call returns.
        services.googleServicesShowLeaderboard("best");
        assertEquals("best", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void scoreReachesTheLeaderboardOnlyWhenSignedIn()
    {
        IGooglePlayServices services = launch(true);
        // Submitted while signed out, so it never reaches the map.
        services.googleServicesSubmitScore("signed-out", 7);
        services.googleServicesSignIn();
        services.googleServicesSubmitScore("signed-in", 42);
        // scores is a static map that no test clears, so each test uses its own ids.
        assertFalse(Games.Leaderboards.scores.containsKey("signed-out"));
        assertEquals(Long.valueOf(42), Games.Leaderboards.scores.get("signed-in"));
    }

    @Test
    public void plusOneIsShownAndHidden()
    {
        IGooglePlayServices services = launch(true);
        services.googleServicesShowPlusOne();
        assertEquals(View.VISIBLE, main._mPlusOneMediumButton.getVisibility());
        services.googleServicesHidePlusOne();
        assertEquals(View.INVISIBLE, main._mPlusOneMediumButton.getVisibility());
    }
}
