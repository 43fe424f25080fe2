package app.security;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Screen-capture protection as the auth SDK drives it: enable(), then enabled = false. */
@RunWith(RobolectricTestRunner.class)
public class SecureWindowGuardTest {

    private static int secureFlag(Activity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Test
    public void everyActivityIsSecureWhileEnabled() {
        SecureWindowGuard guard = new SecureWindowGuard(RuntimeEnvironment.getApplication());
        guard.enable();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag(controller.get()));

        guard.enabled = false;
        controller.pause().resume();
        assertEquals(0, secureFlag(controller.get()));
    }
}
