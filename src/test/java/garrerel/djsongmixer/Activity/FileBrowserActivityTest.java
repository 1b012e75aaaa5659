/*
 * Checks the file browser by reaching it the way the app does: home's Start opens the mixer, and
 * the mixer's add button opens the browser. Both run under Robolectric on a mounted fake external
 * storage seeded with folders and files. The helpers read row labels from any ListView adapter,
 * read the left icon's resource id, tap a row by its label and then drain the main looper, and
 * read the directory label. The tests cover listing, navigation, adding songs and the popup menu.
 */
package garrerel.djsongmixer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.model.Song;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    private FileBrowserActivity browser;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted before any directory is read or any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // The folders are made before their files, because createNewFile throws when the parent
        // directory is missing; music mixes two audio files with upper- and lower-case extensions
        // and a non-audio notes.txt.
        new File(root, "music").mkdirs();
        new File(root, "Empty").mkdirs();
        new File(root, "music/b.ogg").createNewFile();
        new File(root, "music/A.MP3").createNewFile();
        new File(root, "music/notes.txt").createNewFile();
        new File(root, "zeta.mp3").createNewFile();
        // Every media source reports a 300000 ms duration and no preparation delay, so opening a
        // song never waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300000, 0));

        // The app opens the browser from the mixer's add button.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnStart).performClick();
        // Each screen is built from the intent its predecessor started, so the browser gets
        // whatever the mixer put in that intent.
        DjmixerActivity mixer = Robolectric.buildActivity(DjmixerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        mixer.findViewById(R.id.addnew).performClick();
        browser = Robolectric.buildActivity(FileBrowserActivity.class,
                shadowOf(mixer).getNextStartedActivity()).setup().get();
    }

    private ListView files() {
        return (ListView) browser.findViewById(R.id.fileListView);
    }

    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private int icon(int position) {
        Drawable icon = ((TextView) files().getAdapter().getView(position, null, files())).getCompoundDrawables()[0];
        // Gives 0 when the row has no left drawable, so a placeholder row can be told apart from a
        // file or folder row.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private void tap(String name) {
        // The position is -1 when no row has that label.
        int position = rows(files()).indexOf(name);
        files().performItemClick(null, position, position);
        // Idling the main looper runs any work the click posted, so the next assertion sees the
        // refreshed lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String path() {
        return ((TextView) browser.findViewById(R.id.currentDirectoryTextView)).getText().toString();
    }

    @Test
    public void listsFoldersAndFilesByNameAndWalksInAndOut() {
        assertEquals(List.of("Empty", "music", "zeta.mp3"), rows(files()));
        assertEquals(R.drawable.folder_icon, icon(0));
        assertEquals(R.drawable.file_icon, icon(2));
        assertEquals("Current directory: " + root.getAbsolutePath() + "/", path());

        tap("music");
        assertEquals(List.of("A.MP3", "b.ogg", "notes.txt"), rows(files()));
        assertEquals("Current directory: " + root.getAbsolutePath() + "/music/", path());

        browser.findViewById(R.id.upDirectoryButton).performClick();
        assertEquals(List.of("Empty", "music", "zeta.mp3"), rows(files()));
        assertEquals("Current directory: " + root.getAbsolutePath() + "/", path());

        tap("Empty");
        // An empty folder shows a single placeholder row, and icon(0) of 0 confirms it has no
        // icon.
        assertEquals(List.of("Directory is empty"), rows(files()));
        assertEquals(0, icon(0));
    }

    @Test
    public void tappingASongAddsItToTheListAndTheStoreAndOtherFilesAddNothing() {
        tap("music");
        // Tapping notes.txt must add nothing, so the playlist holds only the two audio files, in
        // tap order.
        tap("notes.txt");
        tap("A.MP3");
        tap("b.ogg");
        assertEquals(List.of("A.MP3", "b.ogg"), rows((ListView) browser.findViewById(R.id.playlist)));
        List<Song> stored = browser.songStore.getPlaylist(false);
        assertEquals(2, stored.size());
        // The store keeps the absolute path, here root plus /music/A.MP3.
        assertEquals(new File(root, "music/A.MP3").getAbsolutePath(), stored.get(0).path);

        browser.findViewById(R.id.upDirectoryButton).performClick();
        tap("Empty");
        // Tapping the placeholder row leaves the stored count at 2.
        tap("Directory is empty");
        assertEquals(2, browser.songStore.getPlaylist(false).size());
    }

    private void menu(int item) {
        browser.findViewById(R.id.popup).performClick();
        // The index picks an entry of the popup's alert dialog; the test below uses 1 to show the
        // recent list and 0 to clear it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void menuShowsTheRecentListAndClearsTheStore() {
        tap("zeta.mp3");
        tap("music");
        tap("b.ogg");
        menu(1);
        assertEquals(List.of("b.ogg", "zeta.mp3"), rows((ListView) browser.findViewById(R.id.playlist)));
        menu(0);
        assertTrue(rows((ListView) browser.findViewById(R.id.playlist)).isEmpty());
        assertTrue(browser.songStore.getPlaylist(false).isEmpty());
    }
}
