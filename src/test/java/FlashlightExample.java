import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.bxgoogle.IGooglePlayServices;
import com.cytelor.marmalade.bxcustom.BxActivity;
import com.dorvivia.flashbbrightness.StrobeLightRunner;
import com.google.android.gms.games.Games;
import com.zaltevel.flashlight_1.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;

/**
 * The README's start command: Robolectric, as Android, launches Main; this class then does the part
 * of the Marmalade engine's native code and of the Play services extension, and prints what the
 * app does. It asserts nothing and is no test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class FlashlightExample
{
    @Test
    public void run() throws Exception
    {
        // A phone: a camera whose flash supports torch, a system brightness, Play services installed.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the Play services package present, sign-in and leaderboards act; MainTest shows
        // they do nothing without it.
        shadowOf(app.getPackageManager()).addPackage("com.google.android.gms");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // Adds torch to the camera's flash modes, so Turnon and the strobe can switch it.
        FlashBrightnessAccessTest.supportTorch();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("Main launched, +1 button there: " + (main._mPlusOneMediumButton != null));

        // The engine's side.
        FlashBrightnessAccess fab = new FlashBrightnessAccess();
        fab.FAB_init();
        System.out.println("FAB_hasCameraFlash: " + fab.FAB_hasCameraFlash());
        // Expected to print 255, then 120 after reset, the value set above.
        fab.FAB_increaseBrightness();
        System.out.println("brightness after FAB_increaseBrightness: " + brightness(app));
        fab.FAB_resetBrightness();
        System.out.println("brightness after FAB_resetBrightness: " + brightness(app));
        fab.FAB_Flash_Turnon();
        System.out.println("flash mode after FAB_Flash_Turnon: " + PhoneCamera.flashMode());
        fab.FAB_Flash_Turnoff();
        System.out.println("flash mode after FAB_Flash_Turnoff: " + PhoneCamera.flashMode());

        StrobeLightRunner runner = StrobeLightRunner.getInstance();
        fab.FAB_StrobeLight_SetInitialValues(50, 50);
        fab.FAB_StrobeLight_Init();
        boolean torchOn = false;
        // Up to 80 checks 5 ms apart, about 400 ms, for the 50 ms strobe to switch the torch on;
        // the sleep sits in the update so it follows each check.
        for (int i = 0; i < 80 && !torchOn; i++, Thread.sleep(5))
            torchOn = Camera.Parameters.FLASH_MODE_TORCH.equals(PhoneCamera.flashMode());
        fab.FAB_StrobeLight_Finish();
        // Waits up to about 400 ms for the runner to notice Finish and stop.
        for (int i = 0; i < 80 && runner._isRunning; i++)
            Thread.sleep(5);
        System.out.println("strobe: torch went on " + torchOn + ", ended " + !runner._isRunning);

        // The Play services extension's side.
        IGooglePlayServices services = BxActivity.singleton;
        services.googleServicesSignIn();
        System.out.println("signed in: " + services.isGoogleServicesSignedIn());
        services.googleServicesSubmitScore("flashlight_score", 42);
        System.out.println("leaderboard scores: " + Games.Leaderboards.scores);
        services.googleServicesShowLeaderboard("flashlight_score");
        // Each printStarted pops the next activity started for result, so it prints the screen the
        // show call just before it started.
        printStarted(main);
        services.googleServicesShowLeaderboards();
        printStarted(main);
        services.googleServicesShowPlusOne();
        System.out.println("+1 button visible: " + (main._mPlusOneMediumButton.getVisibility() == View.VISIBLE));
        services.googleServicesHidePlusOne();
        System.out.println("+1 button visible: " + (main._mPlusOneMediumButton.getVisibility() == View.VISIBLE));

        fab.FAB_killed();
        Intent home = shadowOf(main).getNextStartedActivity();
        System.out.println("FAB_killed started " + home + ", process killed: " + ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Reads the raw system setting; it throws when no value is stored.
     */
    private static int brightness(Application app) throws Settings.SettingNotFoundException
    {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    private static void printStarted(Main main)
    {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("started " + started.intent + " " + started.intent.getExtras() + " for request " + started.requestCode);
    }
}
