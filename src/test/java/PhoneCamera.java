import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow: as on a phone, getParameters() hands out a copy and setParameters() stores one.
 * Robolectric's own shadow hands out one shared object, which StrobeLightRunner's two sets undo.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera
{
    static volatile String stored;
    static volatile int released;
    /** Set while another holder (the flash method, another app) has the camera. */
    static volatile boolean busy;

    @RealObject private Camera real;

    @Implementation
    protected static Camera open()
    {
        if (busy)
            throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open();
    }

    @Implementation
    protected Camera.Parameters getParameters()
    {
        if (stored == null)
            stored = super.getParameters().flatten();
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, real));
        copy.unflatten(stored);
        return copy;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters)
    {
        stored = parameters.flatten();
    }

    @Implementation
    protected void release()
    {
        super.release();
        // Cameras the code leaves open are released by the garbage collector at any time later.
        if (!"Finalizer".equals(Thread.currentThread().getName()))
            released++;
    }

    static String flashMode()
    {
        return Camera.open().getParameters().getFlashMode();
    }
}
