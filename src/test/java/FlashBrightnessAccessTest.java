/*
 * Checks the FAB_ methods of FlashBrightnessAccess, which switch the camera torch, set screen
 * brightness, run a strobe and end the app, under Robolectric. Each test launches Main, calls
 * FAB_init first and reads results back from system settings, the window, the package manager,
 * Process's shadow, PhoneCamera for camera1 and ShadowCameraManager for camera2. PhoneCamera's
 * static fields hold the camera parameters and a release count shared by all cameras and threads,
 * so launch resets them before each test. Strobe tests run the StrobeLightRunner singletons on
 * their own threads and wait with await until a torch state is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.provider.Settings;

import com.dorvivia.flashbbrightness.StrobeLightRunner;
import com.dorvivia.flashbbrightness.StrobeLightRunner1;
import com.zaltevel.flashlight_1.Main;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class FlashBrightnessAccessTest
{
    private static final String BRIGHTNESS = Settings.System.SCREEN_BRIGHTNESS;

    private Main activity;
    private ContentResolver resolver;
    /**
     * A fresh FlashBrightnessAccess per test, while runner is the process-wide StrobeLightRunner
     * instance; tests read its _isRunning flag.
     */
    private final FlashBrightnessAccess fab = new FlashBrightnessAccess();
    private final StrobeLightRunner runner = StrobeLightRunner.getInstance();

    @Before
    public void launch()
    {
        // These fields are static and outlive a test, so clearing them starts each test from
        // Robolectric's default parameters, a release count of 0 and a free camera.
        PhoneCamera.stored = null;
        PhoneCamera.released = 0;
        PhoneCamera.busy = false;
        // setup() runs create, start and resume, so this activity's window is active when FAB_init
        // runs.
        activity = Robolectric.buildActivity(Main.class).setup().get();
        resolver = activity.getContentResolver();
    }

    /**
     * Adds torch to the flash modes in PhoneCamera's stored parameters, then zeroes the count so
     * only releases made by the code under test are counted.
     */
    static void supportTorch()
    {
        Camera cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        cam.setParameters(p);
        cam.release();
        PhoneCamera.released = 0;
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 1000 times, 5 ms apart, about 5 s in all; the final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
            Thread.sleep(5);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void flashCheckFollowsTheDeviceAndInitProbesTheCamera()
    {
        fab.FAB_init();
        // FAB_init opens and releases the camera once, which is why later tests count from 1.
        assertEquals(1, PhoneCamera.released);
        assertFalse(fab.FAB_hasCameraFlash());
        // The answer changes without a new FAB_init, so it is read from the package manager on
        // each call.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(fab.FAB_hasCameraFlash());
    }

    @Test
    public void increaseBrightnessSetsSystemAndWindowToFull() throws Exception
    {
        Settings.System.putInt(resolver, BRIGHTNESS, 100);
        fab.FAB_init();
        fab.FAB_increaseBrightness();
        assertEquals(255, Settings.System.getInt(resolver, BRIGHTNESS));
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void resetBrightnessRestoresTheValueReadAtInit() throws Exception
    {
        Settings.System.putInt(resolver, BRIGHTNESS, 100);
        fab.FAB_init();
        fab.FAB_increaseBrightness();
        fab.FAB_resetBrightness();
        assertEquals(100, Settings.System.getInt(resolver, BRIGHTNESS));
        // The window gets the restored setting scaled to 0..1: 100 / 255 ≈ 0.392.
        assertEquals(100f / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void initWithoutBrightnessSettingResetsToZero() throws Exception
    {
        // No brightness setting exists here, so reset writes 0.
        fab.FAB_init();
        fab.FAB_resetBrightness();
        assertEquals(0, Settings.System.getInt(resolver, BRIGHTNESS));
    }

    @Test
    public void lostFocusWhenTheWindowIsNotActive()
    {
        fab.FAB_init();
        assertFalse(fab.FAB_appLostFocus());
        Robolectric.buildActivity(Main.class).create();
        fab.FAB_init();
        assertTrue(fab.FAB_appLostFocus());
    }

    @Test
    public void killedStartsHomeThenKillsTheProcess()
    {
        fab.FAB_init();
        fab.FAB_killed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void torchOnThenOffReleasesTheCameraOnce()
    {
        supportTorch();
        fab.FAB_init();
        fab.FAB_Flash_Turnon();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.flashMode());
        fab.FAB_Flash_Turnoff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, PhoneCamera.flashMode());
        // One release from FAB_init and one from turning the torch off; a second Turnoff releases
        // nothing more.
        assertEquals(2, PhoneCamera.released);
        fab.FAB_Flash_Turnoff();
        assertEquals(2, PhoneCamera.released);
    }

    @Test
    public void torchIsLeftAloneWhenUnsupportedOrAlreadyOn()
    {
        fab.FAB_init();
        // Without torch support Turnoff releases nothing and Turnon leaves Robolectric's default
        // "auto" mode; with the torch already on through the runner, Turnon leaves it on.
        fab.FAB_Flash_Turnoff();
        assertEquals(1, PhoneCamera.released);
        fab.FAB_Flash_Turnon();
        assertEquals("auto", PhoneCamera.flashMode());
        fab.FAB_Flash_Turnoff();

        supportTorch();
        runner.turnFlashOn();
        fab.FAB_Flash_Turnon();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.flashMode());
    }

    @Test
    public void strobeSwitchesTorchUntilFinished() throws Exception
    {
        fab.FAB_init();
        // busy makes PhoneCamera.open throw, so this first strobe cannot get the camera; the join
        // waits for its thread to end before the camera is freed.
        PhoneCamera.busy = true;
        fab.FAB_StrobeLight_Init();
        ((Thread) ReflectionHelpers.getField(fab, "_strobeThread")).join(5000);
        PhoneCamera.busy = false;
        fab.FAB_StrobeLight_SetInitialValues(60000, 60000);
        // The awaits below have about 5 s, so they pass only because these 20 ms times replace the
        // 60000 given to SetInitialValues.
        fab.FAB_StrobeLight_TimeCameraFlashOn(20);
        fab.FAB_StrobeLight_TimeCameraFlashOff(20);
        fab.FAB_StrobeLight_Init();
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(PhoneCamera.flashMode()));
        await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(PhoneCamera.flashMode()));
        fab.FAB_StrobeLight_Finish();
        await(() -> !runner._isRunning);
        // FAB_init's release plus one when the strobe stops; the failed first run released
        // nothing.
        assertEquals(2, PhoneCamera.released);
    }

    @Test
    public void negativeOnTimeKeepsTorchOnAndSecondInitStartsNothing() throws Exception
    {
        fab.FAB_init();
        fab.FAB_StrobeLight_SetInitialValues(-1, 20);
        fab.FAB_StrobeLight_Init();
        await(() -> runner._isRunning && Camera.Parameters.FLASH_MODE_TORCH.equals(PhoneCamera.flashMode()));
        // A second Init while the first strobe runs starts a thread that ends without touching the
        // torch.
        fab.FAB_StrobeLight_Init();
        Thread second = ReflectionHelpers.getField(fab, "_strobeThread");
        second.join(5000);
        assertFalse(second.isAlive());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.flashMode());
        fab.FAB_StrobeLight_Finish();
        await(() -> !runner._isRunning);
        assertEquals(2, PhoneCamera.released);
    }

    @Test
    public void runnerTurnsTorchOnAndOff()
    {
        runner.turnFlashOn();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.flashMode());
        runner.turnFlashOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, PhoneCamera.flashMode());
        assertEquals(1, PhoneCamera.released);
    }

    /** camera2: camera "0" has no flash, cameras "1" and "2" have one. */
    private ShadowCameraManager flashCameras() throws Exception
    {
        // Camera "0" has no flash, and the runner is seen using "1"; setTorchMode records a state
        // for "1" so getTorchMode("1") can be read before the runner sets it.
        CameraManager manager = activity.getSystemService(CameraManager.class);
        for (String id : new String[] {"0", "1", "2"})
        {
            CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
            ((ShadowCameraCharacteristics) Shadow.extract(cc)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, !id.equals("0"));
            shadowOf(manager).addCamera(id, cc);
        }
        manager.setTorchMode("1", false);
        return shadowOf(manager);
    }

    @Test
    public void camera2StrobeTogglesTheFlashCameraAndStopsOff() throws Exception
    {
        ShadowCameraManager cameras = flashCameras();
        StrobeLightRunner1 runner1 = StrobeLightRunner1.getInstance();
        // StrobeLightRunner1 is driven through its fields: 20 ms on, 20 ms off.
        runner1._delay = 20;
        runner1._delayoff = 20;
        Thread strobe = new Thread(runner1);
        strobe.start();
        await(() -> cameras.getTorchMode("1"));
        await(() -> !cameras.getTorchMode("1"));
        runner1._requestStop = true;
        strobe.join(5000);
        assertFalse(strobe.isAlive() || runner1._isRunning);
        assertFalse(cameras.getTorchMode("1"));
    }

    @Test
    public void camera2NegativeDelayKeepsTorchOnUntilStopped() throws Exception
    {
        ShadowCameraManager cameras = flashCameras();
        StrobeLightRunner1 runner1 = StrobeLightRunner1.getInstance();
        runner1._delay = -1;
        new Thread(runner1).start();
        await(() -> runner1._isFlashOn && cameras.getTorchMode("1"));
        // The running loop rereads _delay: 20 lets the torch go off, -1 holds it on again.
        runner1._delay = 20;
        await(() -> !cameras.getTorchMode("1"));
        runner1._delay = -1;
        await(() -> runner1._isFlashOn && cameras.getTorchMode("1"));
        runner1._requestStop = true;
        await(() -> !runner1._isRunning);
        assertFalse(cameras.getTorchMode("1"));
    }

    /** camera2 with the camera service lost, as when the camera is disconnected. */
    @Implements(CameraManager.class)
    public static class LostCameraService extends ShadowCameraManager
    {
        /**
         * Every camera id lookup fails as if the camera were disconnected; the run must then end
         * and clear _isRunning.
         */
        @Implementation
        @Override
        protected String[] getCameraIdList() throws CameraAccessException
        {
            throw new CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED);
        }
    }

    @Test
    @Config(shadows = LostCameraService.class)
    public void camera2AccessFailureEndsTheRun() throws Exception
    {
        Thread strobe = new Thread(StrobeLightRunner1.getInstance());
        strobe.start();
        strobe.join(5000);
        assertFalse(StrobeLightRunner1.getInstance()._isRunning);
    }
}
