/*
 * Drives the mixer screen under Robolectric through the same inputs a user has: Start on the home
 * screen, drops on the decks, button clicks, dialog answers and touches on seek bars. Playback
 * runs on ShadowMediaPlayer, with every source reported as a 300 s track. The main looper is idled
 * after each action so posted work and dialog callbacks run before the checks. The playlist is set
 * by writing rows with DatabaseHelper and then pausing and resuming the activity, since the screen
 * rereads the list when it is shown. Some tests read the activity's fields directly, or through
 * reflection, to check players, equalizers and visualizers.
 */
package garrerel.djsongmixer.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.model.Song;

@RunWith(RobolectricTestRunner.class)
public class DjmixerActivityTest {

    private ActivityController<DjmixerActivity> controller;
    private DjmixerActivity mixer;

    @Before
    public void setUp() {
        // A device decodes any track; here every data source is a 300 s track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300000, 0));
    }

    /** Opens the mixer the way the app does: the launcher's Start button. */
    private DjmixerActivity startMixer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnStart).performClick();
        // Built from the intent the home screen actually started, so the mixer receives exactly
        // what Start sends.
        controller = Robolectric.buildActivity(DjmixerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        mixer = controller.get();
        return mixer;
    }

    private void store(String... paths) {
        DatabaseHelper db = new DatabaseHelper(mixer);
        for (String path : paths) {
            Song song = new Song();
            // Stores the file name in name, as a browsed song has it, so rows show the file name.
            song.name = path.substring(path.lastIndexOf('/') + 1);
            song.path = path;
            db.insertPlay(song);
        }
    }

    private List<String> rows() {
        ListView list = (ListView) mixer.findViewById(R.id.playlist);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Binds each row fresh instead of reading the visible children, so rows off screen are
            // counted too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.musicname)).getText().toString());
        }
        return rows;
    }

    /** Long-presses playlist row 0 and drops the dragged path on a deck, as a user's drag does. */
    private void dragRowTo(int position, int deck) {
        ListView list = (ListView) mixer.findViewById(R.id.playlist);
        View row = list.getChildAt(position);
        // The long press starts the row's drag; drop() then delivers that row's path to the deck.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        drop(mixer.playlistSongs.get(position).path, deck);
    }

    /** What the system sends a drop target: the drag's start, then the drop itself. */
    private void drop(String path, int deck) {
        ClipData data = new ClipData("item", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(path));
        // A view that has not seen and accepted ACTION_DRAG_STARTED is not sent the drop, so the
        // start is sent first. The ClipData is attached only to ACTION_DROP.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            // DragEvent has no public factory, so its hidden obtain is called through reflection
            // at (1, 1), with no local state and no permissions.
            DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                    ClassParameter.from(int.class, action),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 1f),
                    ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null),
                    ClassParameter.from(ClipDescription.class, data.getDescription()),
                    ClassParameter.from(ClipData.class, action == DragEvent.ACTION_DROP ? data : null),
                    ClassParameter.from(android.view.SurfaceControl.class, null),
                    ClassParameter.from(com.android.internal.view.IDragAndDropPermissions.class, null),
                    ClassParameter.from(boolean.class, false));
            mixer.findViewById(deck).dispatchDragEvent(event);
        }
    }

    private void click(int id) {
        mixer.findViewById(id).performClick();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** A finger pressed at (x, y) of the view, then lifted there. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP at one point, 50 ms apart, go through starting, changing and stopping
        // a drag of the bar.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void playlistShowsBundledSamplesWhenNothingIsStored() {
        startMixer();
        // With nothing stored, the list falls back to the two bundled samples.
        assertEquals(List.of("Sample_Beat.ogg", "Sample_Tone.ogg"), rows());
    }

    @Test
    public void playlistShowsStoredSongsOnEveryShow() {
        startMixer();
        store("/music/a.mp3", "/music/b.ogg");
        // Pausing and resuming makes the screen reload the list it shows.
        controller.pause().resume();
        assertEquals(List.of("a.mp3", "b.ogg"), rows());
    }

    @Test
    public void droppingASampleOnEitherDeckShowsItsNameAndPlaysIt() {
        startMixer();
        dragRowTo(0, R.id.leftlayer);
        // A dropped sample starts playing at once, and the deck's title shows its name.
        assertEquals("Sample_Beat.ogg", mixer.leftTitleView.getText().toString());
        assertTrue(mixer.leftTrackPlayer.isPlaying());

        dragRowTo(1, R.id.rightlayer);
        assertEquals("Sample_Tone.ogg", mixer.rightTitleView.getText().toString());
        assertTrue(mixer.rightTrackPlayer.isPlaying());

        // A paused deck takes a new drop at once; as on a device, a player that is not reset
        // refuses the new track.
        click(R.id.leftpalypause);
        shadowOf(mixer.leftTrackPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        dragRowTo(1, R.id.leftlayer);
        assertEquals("Sample_Tone.ogg", mixer.leftTitleView.getText().toString());
        // The paused deck took the new sample without asking and is playing it.
        assertTrue(mixer.leftTrackPlayer.isPlaying());
    }

    @Test
    public void droppingOnAPlayingDeckAsksBeforeReplacingTheTrack() {
        startMixer();
        drop("Sample_Beat.ogg", R.id.rightlayer);
        // A second drop on a playing deck asks first. Negative keeps the current sample playing,
        // and Positive swaps in the new one.
        drop("Sample_Tone.ogg", R.id.rightlayer);
        assertEquals("Do you want to stop current track?", latestDialogTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Sample_Beat.ogg", mixer.rightTitleView.getText().toString());
        assertTrue(mixer.rightTrackPlayer.isPlaying());

        drop("Sample_Tone.ogg", R.id.rightlayer);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sample_Tone.ogg", mixer.rightTitleView.getText().toString());
        assertTrue(mixer.rightTrackPlayer.isPlaying());
    }

    @Test
    public void playPauseTogglesALoadedSampleDeck() {
        startMixer();
        drop("Sample_Beat.ogg", R.id.leftlayer);
        click(R.id.leftpalypause);
        assertFalse(mixer.leftTrackPlayer.isPlaying());
        // While paused, the button shows the play image.
        assertEquals(R.drawable.play, shadowOf(mixer.leftPlayPauseButton.getDrawable()).getCreatedFromResId());
        click(R.id.leftpalypause);
        assertTrue(mixer.leftTrackPlayer.isPlaying());
    }

    @Test
    public void playOnAnEmptyOrFinishedDeckAnswersWithTheHint() {
        startMixer();
        click(R.id.leftpalypause);
        assertEquals("Darg-and-drop a track onto the turntable ,then press play", latestDialogTitle());
        assertFalse(mixer.leftTrackPlayer.isPlaying());

        store("/music/a.mp3");
        controller.pause().resume();
        drop("/music/a.mp3", R.id.rightlayer);
        assertTrue(mixer.rightTrackPlayer.isPlaying());
        // Firing the completion listener ends the track, after which Play gives the same hint as
        // on an empty deck.
        shadowOf(mixer.rightTrackPlayer).invokeCompletionListener();
        // Clearing earlier dialogs makes sure the title read next comes from this click.
        ShadowAlertDialog.reset();
        click(R.id.rightpalypause);
        assertEquals("Darg-and-drop a track onto the turntable ,then press play", latestDialogTitle());
        assertFalse(mixer.rightTrackPlayer.isPlaying());
    }

    @Test
    public void playPauseResumesAStoredTrackWhereItPaused() {
        startMixer();
        store("/music/a.mp3");
        controller.pause().resume();
        drop("/music/a.mp3", R.id.leftlayer);
        // Seeking to 42 s, then idling, puts the playing position at or past 42000 before the
        // pause.
        mixer.leftTrackPlayer.seekTo(42000);
        idle();
        click(R.id.leftpalypause);
        assertFalse(mixer.leftTrackPlayer.isPlaying());
        int paused = mixer.leftTrackPlayer.getCurrentPosition();
        assertTrue(paused >= 42000);
        click(R.id.leftpalypause);
        assertTrue(mixer.leftTrackPlayer.isPlaying());
        // Play resumes within 100 ms of where the pause stopped, not from the start.
        assertEquals(paused, mixer.leftTrackPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void draggingTheProgressBarOfAPlayingDeckSeeks() {
        startMixer();
        drop("Sample_Beat.ogg", R.id.leftlayer);
        // Firing the prepared event lets the screen size the bar to the track, 300000 ms.
        shadowOf(mixer.leftTrackPlayer).invokePreparedListener();
        SeekBar bar = mixer.leftProgressSeek;
        assertEquals(300000, bar.getMax());
        touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        int position = mixer.leftTrackPlayer.getCurrentPosition();
        // A touch at mid-width lands near the middle of the 300 s track, so any position from 100
        // s to 200 s is accepted.
        assertTrue("position " + position, position > 100000 && position < 200000);

        // Back to the start of the track: the progress check must return, not spin.
        touch(bar, 0, bar.getHeight() / 2f);
        assertEquals(0, mixer.leftTrackPlayer.getCurrentPosition());
    }

    @Test
    public void verticalVolumeBarsSetTheirDeckVolume() {
        startMixer();
        View left = mixer.leftVolumeSeek;
        // The volume bars are vertical. A touch a quarter of the way down gives progress 75, read
        // as 0.75, and a touch 0.9 of the way down gives about 0.1.
        touch(left, left.getWidth() / 2f, left.getHeight() / 4f);
        assertEquals(0.75f, shadowOf(mixer.leftTrackPlayer).getLeftVolume(), 0.02f);
        View right = mixer.rightVolumeSeek;
        touch(right, right.getWidth() / 2f, right.getHeight() * 0.9f);
        assertEquals(0.1f, shadowOf(mixer.rightTrackPlayer).getRightVolume(), 0.02f);
        // Moving the right bar leaves the left deck's volume as it was.
        assertEquals(0.75f, shadowOf(mixer.leftTrackPlayer).getLeftVolume(), 0.02f);
    }

    @Test
    public void crossfaderShiftsVolumeBetweenTheDecks() {
        startMixer();
        // Crossfader progress 30 gives the left deck 0.7 and the right deck 0.3, which sum to 1.
        mixer.mixVolumeSeek.setProgress(30);
        assertEquals(0.7f, shadowOf(mixer.leftTrackPlayer).getLeftVolume(), 0.001f);
        assertEquals(0.3f, shadowOf(mixer.rightTrackPlayer).getRightVolume(), 0.001f);
    }

    private Equalizer equalizer(String field) {
        Equalizer eq = ReflectionHelpers.getField(mixer, field);
        // A device's band level range; Robolectric's equalizer reports [0, 0].
        eq.setParameter(Equalizer.PARAM_LEVEL_RANGE,
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
        return eq;
    }

    @Test
    public void soundDialogBarsSetLowMediumAndHighBandsOfTheirDeck() {
        startMixer();
        Equalizer left = equalizer("leftEqualizer");
        Equalizer right = equalizer("rightEqualizer");
        int[][] decks = {{R.id.leftSound, R.id.lefteqlow, R.id.lefteqmedium, R.id.lefteqhigh},
                {R.id.rightSound, R.id.righteqlow, R.id.righteqmedium, R.id.righteqhigh}};
        for (int[] deck : decks) {
            click(deck[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((SeekBar) dialog.findViewById(deck[1])).setProgress(500);
            ((SeekBar) dialog.findViewById(deck[2])).setProgress(1800);
            ((SeekBar) dialog.findViewById(deck[3])).setProgress(2900);
        }
        for (Equalizer eq : new Equalizer[]{left, right}) {
            short bands = eq.getNumberOfBands();
            // Progress 500, 1800 and 2900 become levels -1000, 300 and 1400: each level is the
            // progress minus 1500.
            assertEquals(-1000, eq.getBandLevel((short) 0));
            // Low, medium and high are the first, middle and last bands.
            assertEquals(300, eq.getBandLevel((short) (bands / 2)));
            assertEquals(1400, eq.getBandLevel((short) (bands - 1)));
        }
    }

    @Test
    public void padsAndDiscsPlayTheirSounds() {
        startMixer();
        int[] pads = {R.id.lbutton1, R.id.lbutton2, R.id.lbutton3, R.id.lbutton4, R.id.lbutton5,
                R.id.lbutton6, R.id.lbutton7, R.id.lbutton8, R.id.rbutton1, R.id.rbutton2, R.id.rbutton3,
                R.id.rbutton4, R.id.rbutton5, R.id.rbutton6, R.id.rbutton7, R.id.rbutton8,
                R.id.leftdjround, R.id.righgtdjround};
        // The players' field names, in the same order as the pads above, read through reflection.
        String[] players = {"leftPad1Player", "leftPad2Player", "leftPad3Player", "leftPad4Player",
                "leftPad5Player", "leftPad6Player", "leftPad7Player", "leftPad8Player", "rightPad1Player",
                "rightPad2Player", "rightPad3Player", "rightPad4Player", "rightPad5Player",
                "rightPad6Player", "rightPad7Player", "rightPad8Player", "scratchLeftPlayer",
                "scratchRightPlayer"};
        for (int i = 0; i < pads.length; i++) {
            click(pads[i]);
            android.media.MediaPlayer player = ReflectionHelpers.getField(mixer, players[i]);
            // A device posts the prepared event after the listener is set.
            shadowOf(player).invokePreparedListener();
            assertTrue(players[i], player.isPlaying());
        }
    }

    @Test
    public void eachPlayingDeckDrawsItsWaveformCapture() {
        startMixer();
        Visualizer left = ReflectionHelpers.getField(mixer, "leftVisualizer");
        Object waveform = ((ViewGroup) mixer.findViewById(R.id.l1)).getChildAt(0);
        // The waveform view has no data until the visualizer delivers a capture, and the left
        // capture reaches only the left deck's view.
        assertNull(ReflectionHelpers.getField(waveform, "waveData"));
        shadowOf(left).triggerDataCapture();
        assertNotNull(ReflectionHelpers.getField(waveform, "waveData"));
        Object rightWaveform = ((ViewGroup) mixer.findViewById(R.id.l2)).getChildAt(0);
        assertNull(ReflectionHelpers.getField(rightWaveform, "waveData"));
    }

    @Test
    public void addOpensTheBrowserAndItsSongsShowOnReturn() throws Exception {
        // Mounted external storage with a single mp3 in its root gives the browser exactly one
        // file to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "new.mp3").createNewFile();
        startMixer();
        click(R.id.addnew);
        Intent intent = shadowOf(mixer).getNextStartedActivity();
        // The mixer is paused and stopped as it would be behind the browser, then restarted and
        // resumed once the browser finishes.
        controller.pause().stop();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        ((ListView) browser.findViewById(R.id.fileListView)).performItemClick(null, 0, 0);
        browser.finish();
        controller.restart().resume();
        assertEquals(List.of("new.mp3"), rows());
    }

    private void menu(int item) {
        click(R.id.newmenu);
        // Picks a menu entry by index: 0 clears, 1 shows the recent list, 2 saves and 3 loads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void menuClearsTheStoredListBackToTheSamplesAndShowsTheRecentList() {
        startMixer();
        store("/music/a.mp3", "/music/b.ogg");
        menu(1);
        // The recent list shows the newest row first.
        assertEquals(List.of("b.ogg", "a.mp3"), rows());
        menu(0);
        assertEquals(List.of("Sample_Beat.ogg", "Sample_Tone.ogg"), rows());
        // Clearing empties the stored table as well as the rows on screen.
        assertEquals(0, mixer.playlistStore.getPlaylist(false).size());
    }

    private void saveAs(String name) {
        menu(2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void menuSavesTheListUnderANameAndLoadsItBack() {
        startMixer();
        // An empty name saves nothing, while a name padded with spaces is stored trimmed.
        saveAs("");
        assertEquals(0, mixer.playlistStore.getPlayNames().length);

        saveAs(" party ");
        assertArrayEquals(new String[]{"party"}, mixer.playlistStore.getPlayNames());
        store("/music/a.mp3");
        controller.pause().resume();
        assertEquals(List.of("a.mp3"), rows());
        menu(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Loading party brings back the samples that were shown when it was saved, replacing
        // a.mp3.
        assertEquals(List.of("Sample_Beat.ogg", "Sample_Tone.ogg"), rows());
    }

    @Test
    public void backPausesBothDecksAndAsksBeforeClosing() {
        startMixer();
        drop("Sample_Beat.ogg", R.id.leftlayer);
        drop("Sample_Tone.ogg", R.id.rightlayer);
        // As on a device, a call on a released player throws.
        shadowOf(mixer.leftTrackPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(mixer.rightTrackPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Back pauses both decks before the question appears.
        mixer.onBackPressed();
        assertFalse(mixer.leftTrackPlayer.isPlaying());
        assertFalse(mixer.rightTrackPlayer.isPlaying());
        assertEquals("Stop dj Song mixer?", latestDialogTitle());
        // Negative leaves the screen open. Positive finishes it and releases the players, which
        // then reach END.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(mixer.isFinishing());

        mixer.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mixer.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mixer.leftTrackPlayer).getState());
        // The progress ticks already posted run past the release without touching the players.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
