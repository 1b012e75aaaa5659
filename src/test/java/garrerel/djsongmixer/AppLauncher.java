/*
 * Runs the app under Robolectric starting from the manifest's launch intent, not from a named
 * class. The home screen is built from that intent, Start is clicked, and the intent it fires
 * builds the mixer. The test then prints the mixer's class, every playlist row and both deck
 * labels, and it asserts nothing.
 */
package garrerel.djsongmixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host would: the manifest's launcher activity under Robolectric, then its
 * Start button, and prints what the mixer shows. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("garrerel.djsongmixer");
        // The activity class is resolved from the intent's component, so a change to the
        // manifest's launcher changes what runs here.
        Activity home = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        home.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity mixer = Robolectric.buildActivity(launcherClass(next), next).setup().get();

        System.out.println("Screen: " + mixer.getClass().getSimpleName());
        ListView playlist = (ListView) mixer.findViewById(R.id.playlist);
        // Each row is built through the adapter with no recycled view, so all rows are printed,
        // not only those laid out on screen.
        for (int i = 0; i < playlist.getAdapter().getCount(); i++) {
            TextView row = (TextView) playlist.getAdapter().getView(i, null, playlist);
            System.out.println("Playlist: " + row.getText());
        }
        System.out.println("Left deck: " + ((TextView) mixer.findViewById(R.id.leftdjname)).getText());
        System.out.println("Right deck: " + ((TextView) mixer.findViewById(R.id.rightdjname)).getText());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            // The cast is unchecked; a component naming a non-Activity class would fail only
            // later, at buildActivity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so the test fails instead of going on with no
            // screen.
            throw new IllegalStateException(e);
        }
    }
}
