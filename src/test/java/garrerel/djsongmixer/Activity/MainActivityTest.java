/*
 * Starts the launcher activity that the manifest declares. It checks that Start opens the mixer,
 * and that Back opens the exit screen and finishes the home screen.
 */
package garrerel.djsongmixer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garrerel.djsongmixer.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHomeWhoseStartOpensMixerAndBackOpensExitScreen() {
        // The launch intent comes from the package manager, so this also proves the manifest marks
        // MainActivity as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("garrerel.djsongmixer");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        home.get().findViewById(R.id.btnStart).performClick();
        assertEquals(DjmixerActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        home.get().onBackPressed();
        assertEquals(BackActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Back both starts BackActivity and finishes home, so returning from the exit screen
        // cannot land on home again.
        assertTrue(home.get().isFinishing());
    }
}
