/*
 * Flashes the torch of the first camera that reports a flash, turning it on for _delay ms and off
 * for _delayoff ms until _requestStop is set, or holding it steadily on when _delay is negative.
 * One shared instance comes from getInstance, and other threads steer the loop through its
 * volatile fields while run executes. _isRunning makes a second run call return at once instead of
 * starting a parallel loop. The context is read from LoaderActivity.m_Activity each time run
 * starts, so that field must be set first.
 */
package com.dorvivia.flashbbrightness;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.cytelor.marmalade.LoaderActivity;

public class StrobeLightRunner1 implements Runnable {
  static private StrobeLightRunner1 instance;

  public volatile boolean _requestStop = false;
  public volatile boolean _isRunning = false;
  public volatile boolean _isFlashOn = false;
  /**
   * Milliseconds the torch stays on in each cycle; any negative value, e.g. -1, switches to steady
   * light instead.
   */
  public volatile int _delay = 100;
  /**
   * Milliseconds the torch stays off in each cycle; ignored while _delay is negative.
   */
  public volatile int _delayoff = 110;
  private Context _context;

  protected StrobeLightRunner1() {
     // Exists only to defeat instantiation.
  }

  static public StrobeLightRunner1 getInstance() {
    if(instance == null) {
      instance = new StrobeLightRunner1();
    }
    return instance;
  }

  public void run() {
    if(_isRunning) {
      return;
    }

    _requestStop = false;
    _isRunning = true;

    Log.i("Flashlight", "StrobeLightRunner1 - _context: "+this._context);
    _context = LoaderActivity.m_Activity;
    try {
      CameraManager cameraManager = (CameraManager) _context.getSystemService(Context.CAMERA_SERVICE);
      for (String camId : cameraManager.getCameraIdList()) {
        CameraCharacteristics cc = cameraManager.getCameraCharacteristics(camId);
        Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

        if (flashAvailable) {
          // The delay fields are reread on every pass, so a change takes effect from the next
          // cycle.
          while (!_requestStop) {
            try {
              if (_delay < 0) {
                // Negative delay: keep the torch on steadily
                if(!_isFlashOn) {
                  cameraManager.setTorchMode(camId, true);
                  _isFlashOn= true;
                }
              }
              else {
                cameraManager.setTorchMode(camId, true);
                Thread.sleep(_delay);

                cameraManager.setTorchMode(camId, false);
                Thread.sleep(_delayoff);
                cameraManager.setTorchMode(camId, false);
                _isFlashOn= false;
              }
            }
            catch (RuntimeException e) {
              // A torch error ends the loop instead of retrying, and the cleanup below still
              // switches the torch off.
              _requestStop= true;
            }
            catch (InterruptedException e) {

            }
          }

          // Only steady mode can leave _isFlashOn true here, because each timed cycle ends with
          // the torch off.
          if(_isFlashOn) {
            cameraManager.setTorchMode(camId, false);
            _isFlashOn= false;
          }
          _isRunning = false;
          _requestStop = false;
          // Only the first camera with a flash is used, so a stop ends the run.
          break;
        }
      }
      // Also reached when no camera has a flash.
      _isRunning = false;
    } catch (CameraAccessException e) {
      Log.e("Flashlight", "StrobeLightRunner1 - camera access failed", e);
      _isRunning = false;
    }
  }
}
