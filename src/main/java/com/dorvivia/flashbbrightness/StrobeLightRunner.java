/*
 * Runs a camera-flash strobe on its own thread from one shared instance, and also offers a plain
 * torch on and off. Other threads control the strobe through the public volatile fields: they set
 * the on and off times in milliseconds and raise _requestStop, and run reads these on each cycle.
 * _isRunning keeps a second thread from starting a strobe while one is active. Both flags are
 * reset when run ends, so the next start works.
 */
package com.dorvivia.flashbbrightness;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

public class StrobeLightRunner implements Runnable
{

    // Variable used to request the thread to finish its execution from another
    // thread.
    public volatile boolean _requestStop = false;
    public volatile boolean _isRunning = false;
    public volatile int _delay = 100;
    public volatile int _delayoff = 110;

    private static StrobeLightRunner instance;

    protected StrobeLightRunner()
    {
        // Exists only to defeat instantiation.
    }

    public static StrobeLightRunner getInstance()
    {
        if (instance == null)
        {
            instance = new StrobeLightRunner();
        }
        return instance;
    }

    @Override
    public void run()
    {
        // The check and the set happen under the lock, so when two threads start together only one
        // proceeds.
        synchronized (this)
        {
            if (_isRunning) return;
            _isRunning = true;
        }

        Camera cam;
        try
        {
            cam = Camera.open();
        }
        catch (RuntimeException re)
        {
            // Camera busy or absent: no strobe, and a later start may try again.
            _isRunning = false;
            return;
        }
        Parameters p = cam.getParameters();
        // Two parameter sets are built once, so each half of a cycle only swaps them in.
        Parameters poff = cam.getParameters();
        p.setFlashMode(Parameters.FLASH_MODE_TORCH);
        poff.setFlashMode(Parameters.FLASH_MODE_OFF);


        // Loops until _requestStop is set.
        while (!_requestStop)
        {
            try
            {
                // A negative on-time keeps the flash permanently on
                if (_delay < 0)
                {
                  cam.setParameters(p);
                  cam.startPreview();
                }
                else
                {
                 // For example, with the defaults of 100 and 110, one cycle takes about 210 ms,
                 // close to 4.8 flashes a second.
                 cam.setParameters(p);
                 cam.startPreview();
                 Thread.sleep(_delay);
                 cam.setParameters(poff);
                 cam.startPreview();
                 Thread.sleep(_delayoff);
                }

            }
            catch (InterruptedException e)
            {

            }
            catch (RuntimeException re)
            {
                // Any camera error ends the loop, so the camera is still released below.
                _requestStop = true;
            }
        }

        cam.release();
        _isRunning = false;
        _requestStop = false;
    }

    // Held from turnFlashOn until turnFlashOff releases it.
    private Camera _torchCam;

    public void turnFlashOn()
    {
        Camera cam = _torchCam = Camera.open();
        Parameters p = cam.getParameters();
        p.setFlashMode(Parameters.FLASH_MODE_TORCH);
        cam.setParameters(p);
        cam.startPreview();
    }

    public void turnFlashOff()
    {
        // With no held camera, a new one is opened only to switch the flash off and release it.
        Camera cam = _torchCam != null ? _torchCam : Camera.open();
        Parameters p = cam.getParameters();
        p.setFlashMode(Parameters.FLASH_MODE_OFF);
        cam.setParameters(p);
        cam.stopPreview();
        cam.release();
        _torchCam = null;
    }
}
