/*
 * Hosts Google Play games sign-in, leaderboards and a +1 button on top of the base game activity.
 * Leaderboard calls made while signed out store a pending request and start a sign-in.
 * onSignInSucceeded then opens the stored board, and onSignInFailed drops it. The +1 button is
 * inflated and attached in onCreate and re-initialized on every resume, and the show and hide
 * calls toggle its visibility. The static singleton is set in onCreate so other code can reach
 * this instance.
 */
package com.cytelor.marmalade.bxcustom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bx.googleplayservices.RequestCodes;
import com.bx.googleplayservices.Utils;
import com.bxgoogle.IGooglePlayServices;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.cytelor.marmalade.LoaderActivity;

public class BxActivity extends BaseGameActivity implements IGooglePlayServices
{

	private static final String URL = "https://market.android.com/details?id=com.example.app";
    private static final int 	PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * Set in onCreate before the base class runs, and never cleared here.
	 */
	public static BxActivity  		singleton;
	public PlusOneButton 			_mPlusOneMediumButton;
	
	// Google play services related variables
	public boolean 					_googlePlayConnected = false;
	/**
	 * Holds a leaderboard request made while signed out, which onSignInSucceeded replays; an empty
	 * id means all leaderboards.
	 */
	public boolean 					_googlePlayLeaderboardRequested = false;
	public String 					_googlePlayLeaderboardRequestedId = "";
	public GoogleApiClient 			_client = null;
	/**
	 * Read only in SetGooglePlusOne, to decide the button's starting visibility.
	 */
	public boolean 					_googlePlayPlusOneVisible = false;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Google play services related
    	Utils.checkAvailability(this);
    	// Clients are requested only when the availability check passes, and before super.onCreate
    	// so they are in place when the base class starts.
    	if(Utils.canUseServices())
    		setRequestedClients(BaseGameActivity.CLIENT_APPSTATE|BaseGameActivity.CLIENT_GAMES | BaseGameActivity.CLIENT_PLUS);
    	
    	singleton = this;
    	
    	super.onCreate(savedInstanceState);
    	// Must run before onResume, which initializes the button stored here.
    	SetGooglePlusOne();
    	
    	
    }

    protected void onDestroy() 
    {
        super.onDestroy();
    }

    protected void onPause() 
    {
        super.onPause();

    }

    protected void onResume() 
    {
        super.onResume();
        _mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration conf) 
    {
        super.onConfigurationChanged(conf);
    }

    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        return super.dispatchKeyEvent(event);
    } 
    
    
    // google play services
    public void onSignInFailed() 
    {
    	_googlePlayConnected = false;
    	_googlePlayLeaderboardRequested = false;
    	_googlePlayLeaderboardRequestedId = "";
    }


    public void onSignInSucceeded() 
    {
    	_googlePlayConnected = true;
    	// A pending request is served once and then cleared, so a later sign-in does not open the
    	// board again.
    	if (_googlePlayLeaderboardRequested) 
    	{
        	// For example, googleServicesShowLeaderboard("abc") while signed out leaves id "abc"
        	// here, so that board opens; googleServicesShowLeaderboards leaves it empty, so the
        	// list of all boards opens.
        	if (!"".equals(_googlePlayLeaderboardRequestedId)) 
        	{
	    		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), _googlePlayLeaderboardRequestedId), RequestCodes.REQUEST_LEADERBOARDS);
	    		
        	} 
        	else 
        	{
	    		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RequestCodes.REQUEST_ALL_LEADERBOARDS);
        	}
        	_googlePlayLeaderboardRequested = false;
        	_googlePlayLeaderboardRequestedId = "";
    	}
    }
    
    // Set custom G+ button. 
    void SetGooglePlusOne()
    {
    	
		// The layout is built on the loader activity, and the inflated view is pinned to the top
		// right corner.
		RelativeLayout rl = new RelativeLayout(LoaderActivity.m_Activity);
		
	
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		
		// The layout and the button are found by resource name at run time, so both names must
		// exist in the app's resources.
		View v = ((LayoutInflater)LoaderActivity.m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LoaderActivity.m_Activity.getResources().getIdentifier("fragment_main","layout",LoaderActivity.m_Activity.getPackageName()), null);      
		 rl.addView(v,rlp);
		 LoaderActivity.m_Activity.addContentView(rl, rlp);
	
		 final int ONE_PLUS_ID = LoaderActivity.m_Activity.getResources().getIdentifier("plus_one_medium_button","id",LoaderActivity.m_Activity.getPackageName());
		_mPlusOneMediumButton = LoaderActivity.m_Activity.findViewById(ONE_PLUS_ID);
		_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);

		// Set it to invisible
		if (!_googlePlayPlusOneVisible)
			_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * When signed in, the board opens at once; otherwise the id is stored and a sign-in is
     * started, and onSignInSucceeded opens the board. If services cannot be used, the request
     * stays stored until a sign-in succeeds or fails.
     */
    public void googleServicesShowLeaderboard(String identifier)
    {
    	if (_googlePlayConnected) {
    		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), identifier), RequestCodes.REQUEST_LEADERBOARDS);
    	} else {
    		_googlePlayLeaderboardRequested = true;
    		_googlePlayLeaderboardRequestedId = identifier;
    		if(Utils.canUseServices())
    			beginUserInitiatedSignIn();
    	}
    }

    public void googleServicesShowLeaderboards()
    {
    	if (_googlePlayConnected) {
    		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RequestCodes.REQUEST_ALL_LEADERBOARDS);
    	} else {
    		_googlePlayLeaderboardRequested = true;
    		// An empty id tells onSignInSucceeded to open the list of all boards.
    		_googlePlayLeaderboardRequestedId = "";
    		if(Utils.canUseServices())
    			beginUserInitiatedSignIn();
    	}
    }
    
    public void googleServicesShowPlusOne()
    {
		// Re-initializes the button before showing it; the flag records the state for
		// SetGooglePlusOne.
		_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		_googlePlayPlusOneVisible = true;
		_mPlusOneMediumButton.setVisibility(View.VISIBLE); 
    }
    
    public void googleServicesHidePlusOne()
    {
		_mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		_googlePlayPlusOneVisible = false;
		_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
    }
    
    public void googleServicesSignIn()
    {
    	if(Utils.canUseServices())
    		beginUserInitiatedSignIn();
    }
    
    /**
     * While signed out, the score is dropped rather than queued.
     */
    public void googleServicesSubmitScore(String identifier, long score)
    {
    	if (_googlePlayConnected)
    		Games.Leaderboards.submitScore(getApiClient(), identifier, score);
    }
    
    public boolean isGoogleServicesSignedIn()
    {
    	return _googlePlayConnected;
    }
}
