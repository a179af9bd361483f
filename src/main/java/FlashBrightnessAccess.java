import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dorvivia.flashbbrightness.StrobeLightRunner;
import com.cytelor.marmalade.LoaderActivity;

import java.util.List;

/**
 * Bridge for flash, strobe and screen brightness. Every method assumes FAB_init ran first, since
 * it fills _context, _window, _cResolver and _runner.
 */
class FlashBrightnessAccess
{

    private Context _context;
    private int _brightness;
    private int _actualBrightness;
    private ContentResolver _cResolver;
    private Window _window;
    
    private StrobeLightRunner _runner;
    private Thread _strobeThread;
	
	private Camera _cam;
	private Camera.Parameters _parameters;

    public void FAB_init()
    {
        _context = LoaderActivity.m_Activity;
        _window = LoaderActivity.m_Activity.getWindow();

        _cResolver = LoaderActivity.m_Activity.getContentResolver();

        //Get the current system brightness
        _actualBrightness = 0;
        try
        {
            // If the setting is missing, _actualBrightness stays 0, and FAB_resetBrightness would
            // later write 0.
            _actualBrightness = Settings.System.getInt(_cResolver, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        _runner = StrobeLightRunner.getInstance();
		// Probes the camera only while the strobe thread is not holding it. It opens and releases
		// at once, and a RuntimeException (camera busy or absent) is ignored.
		if(!_runner._isRunning)
		{
			try
			{
				Camera probe = Camera.open();
				if (probe != null)
				{
					probe.release();
				}		
			}
			catch(RuntimeException re)
			{
			}
		}
        
    }

    public boolean FAB_hasCameraFlash(){
        return _context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void FAB_increaseBrightness()
    {

        //Set the system brightness using the brightness variable value
        _brightness = 255;
        // Writes the system-wide setting, not just this window's override.
        Settings.System.putInt(_cResolver,   Settings.System.SCREEN_BRIGHTNESS, _brightness);
        //Get the current window attributes
        WindowManager.LayoutParams layoutpars = _window.getAttributes();
        //Set the brightness of this window
        layoutpars.screenBrightness = (float)_brightness / 255;
        //Apply attribute changes to this window
        _window.setAttributes(layoutpars);
    }

    public void FAB_resetBrightness()
    {
        //Set the system brightness back to the value read at init
        Settings.System.putInt(_cResolver,   Settings.System.SCREEN_BRIGHTNESS, _actualBrightness);
        //Get the current window attributes
        WindowManager.LayoutParams layoutpars = _window.getAttributes();
        //Set the brightness of this window
        layoutpars.screenBrightness = (float)_actualBrightness / 255;
        //Apply attribute changes to this window
        _window.setAttributes(layoutpars);
    }

    public boolean FAB_appLostFocus(){
        return !_window.isActive();
    }


    /**
     * Brings the home screen forward before killing this process; nothing after killProcess runs.
     */
    public void FAB_killed(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


	public void FAB_StrobeLight_Init()
	{
		// Each call starts a new thread on the shared runner. run() returns at once if a run is
		// already active. A stop request is cleared here, so a Finish sent before the thread runs
		// still counts.
		_runner._requestStop = false;
		_strobeThread = new Thread(_runner);
		_strobeThread.start();
	}
	
	public void FAB_StrobeLight_SetInitialValues(int timeOn, int timeOff)
	{
		_runner._delay = timeOn;
		_runner._delayoff = timeOff;
	}
	
	public void FAB_StrobeLight_Finish()
	{
		
		// This is only a request. The loop sees it after its current sleeps, up to _delay +
		// _delayoff ms later.
		_runner._requestStop = true;
		
		
	}
	public void FAB_StrobeLight_TimeCameraFlashOn(int time)
	{
		_runner._delay = time;
	}
	
	public void FAB_StrobeLight_TimeCameraFlashOff(int time)
	{
		_runner._delayoff = time;
	}
	
	
	public void FAB_Flash_Turnon()
	{
		_cam = Camera.open();
		_parameters = _cam.getParameters();
		
		List<String> supportedModes = _parameters.getSupportedFlashModes();
		String currentFlashMode = _parameters.getFlashMode();
		Log.i("Camera Flash", "Flash mode: " + currentFlashMode);
		Log.i("Camera Flash", "Flash modes: " + supportedModes);
		
		// Torch is set only if supported and not already on. Otherwise the camera stays open until
		// FAB_Flash_Turnoff releases it.
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(currentFlashMode) && supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
		{
			_parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			_cam.setParameters(_parameters);
			_cam.startPreview();
		}
	}

	public void FAB_Flash_Turnoff()
	{
		// FAB_Flash_Turnoff sets _cam to null, so a second call does nothing.
		if(_cam != null)
		{
			_parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			_cam.setParameters(_parameters);
			_cam.stopPreview();
			_cam.release();
			_cam = null;
		}
	}

}
