/*
 * Runs a two-deck DJ mixing screen. Each deck has a MediaPlayer loaded by dragging a song from the
 * playlist, plus its own volume slider, progress bar, spinning disc, waveform view and three-band
 * equalizer dialog, while sixteen pads and two disc taps play bundled clips from music/. A long
 * press on a playlist row starts a drag whose text is the song path; the deck drop listeners hand
 * that path to playLeftTrack or playRightTrack, or go through confirmLoadTrack first when the deck
 * is already playing. The leftPlaying and rightPlaying flags are the shared state that the play,
 * pause, drop and completion handlers read or write, so they must stay in step with the players.
 * At each load, an empty stored playlist makes a path resolve to an asset under sample/; otherwise
 * the path is parsed as a Uri. Players, visualizers and equalizers are built in onCreate and
 * released on exit, and a full-screen ad is preloaded and then shown when the user confirms
 * leaving.
 */
package garrerel.djsongmixer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnDragListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.adapter.PlaylistAdapter;
import garrerel.djsongmixer.model.Song;
import garrerel.djsongmixer.view.VerticalSeekBar;

/**
 * The activity is itself the click listener for every pad, disc, play/pause, sound, add and menu
 * view, and onClick tells them apart by view id, so a new button needs both a
 * setOnClickListener(this) call in onCreate and a case in onClick.
 */
public class DjmixerActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView addButton, menuButton;
    /**
     * Built in the field initializer with this activity as its context. Whether getPlaylist(false)
     * comes back empty is the switch that decides whether decks read bundled sample assets or
     * parse paths as Uris, and it is queried again at each click and each track load.
     */
    DatabaseHelper playlistStore = new DatabaseHelper(this);
    ListView playlistView;
    /**
     * Backed by playlistSongs; every change to that list must be followed by notifyDataSetChanged
     * for the ListView to redraw.
     */
    PlaylistAdapter playlistAdapter;
    /**
     * Interstitial Ad
     */
    private InterstitialAd interstitialAd;
    /**
     * Bound to the left player's audio session in setupLeftVisualizer, so it follows whatever that
     * player outputs, and it pushes each waveform capture into leftWaveform.
     */
    private Visualizer leftVisualizer;
    private LinearLayout leftVisualizerHost, rightVisualizerHost;
    private Visualizer rightVisualizer;
    /**
     * One animation object is shared by both discs; starting it on one disc while it already runs
     * on the other uses the same instance.
     */
    private RotateAnimation discSpin;
    private WaveformView leftWaveform;
    private WaveformView rightWaveform;
    VerticalSeekBar leftVolumeSeek, rightVolumeSeek;
    /**
     * Track lengths in milliseconds, filled in by the prepared callbacks and used as the progress
     * bar maximum; they stay 0 until a track has been prepared.
     */
    private int leftDuration = 0, rightDuration = 0;
    private Equalizer leftEqualizer;
    private Equalizer rightEqualizer;


    //Declaring Variable
    TextView leftTitleView, rightTitleView;
    ImageView leftPadButton1, leftPadButton2, leftPadButton3, leftPadButton4, leftPadButton5, leftPadButton6;
    ImageView rightPadButton1, rightPadButton2, rightPadButton3, rightPadButton4, rightPadButton5, rightPadButton6;
    /**
     * Tapping a disc plays that side's scratch clip; the discs also carry the spin animation while
     * their deck plays.
     */
    ImageView leftDiscView, rightDiscView;
    ImageView leftPlayPauseButton, rightPlayPauseButton;
    /**
     * Created once in onCreate and reused for every song; each new load resets the player to idle
     * before a data source is set.
     */
    MediaPlayer leftTrackPlayer, rightTrackPlayer;
    /**
     * Separate from the track players, so a scratch can sound over the running song.
     */
    MediaPlayer scratchLeftPlayer, scratchRightPlayer;
    /**
     * One player per pad lets different pads sound together, while tapping the same pad again
     * restarts only that pad's clip.
     */
    MediaPlayer leftPad1Player, leftPad2Player, leftPad3Player, leftPad4Player, leftPad5Player, leftPad6Player;
    MediaPlayer rightPad1Player, rightPad2Player, rightPad3Player, rightPad4Player, rightPad5Player, rightPad6Player;
    /**
     * The file last dropped on each deck, kept so the play button can reload it by name when no
     * stored playlist exists.
     */
    File rightFile, leftFile;
    SeekBar leftProgressSeek, rightProgressSeek;
    /**
     * Owned by the activity and handed to the adapter; onResume, the menu and the load dialog
     * clear and refill it.
     */
    ArrayList<Song> playlistSongs = new ArrayList<Song>();
    /**
     * Last positions in milliseconds read by updateLeftProgress and updateRightProgress.
     */
    private int leftPosition = 0, rightPosition = 0;
    private ImageView leftPadButton7, leftPadButton8, rightPadButton7, rightPadButton8;
    private MediaPlayer leftPad7Player, leftPad8Player;
    private MediaPlayer rightPad7Player, rightPad8Player;
    /**
     * Open the equalizer dialogs for their decks.
     */
    private ImageView leftSoundButton, rightSoundButton;
    /**
     * Reassigned each time a sound dialog opens, so they always point at the bars of the most
     * recent dialog.
     */
    SeekBar leftEqLowSeek, leftEqMediumSeek, leftEqHighSeek;
    SeekBar rightEqHighSeek, rightEqMediumSeek, rightEqLowSeek;
    /**
     * Starting crossfader position, compared against the bar's progress in the crossfader
     * listener.
     */
    public int mixBalance = 50;
    /**
     * Gains the crossfader last applied. The per-deck volume sliders set the player volume
     * directly and do not read or update these.
     */
    public float leftVolume = .5f, rightVolume = .5f;
    SeekBar mixVolumeSeek;
    /**
     * True only between a successful start and the next pause, completion, stop or back press on
     * that deck.
     */
    boolean leftPlaying = false, rightPlaying = false;

    /**
     * Self-rescheduling tick for the left bar. While leftProgressRunning is true it copies the
     * player position into the bar and, if the player is still playing, posts itself again one
     * second later, so pausing or finishing ends the chain until a start posts it again.
     */
    private Runnable leftProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (leftProgressRunning) {

                if (leftProgressSeek != null) {
                    // Progress set from code reaches the seek listener with fromUser false, so
                    // this update does not seek the player back.
                    leftProgressSeek.setProgress(leftTrackPlayer.getCurrentPosition());
                }
                if (leftTrackPlayer.isPlaying()) {
                    leftProgressSeek.postDelayed(leftProgressUpdater, 1000);
                    updateLeftProgress();
                }
            }
        }
    };
    /**
     * Right-deck twin of leftProgressUpdater, driving the right bar with the same one-second,
     * stop-when-not-playing cycle.
     */
    private Runnable rightProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (rightProgressRunning) {

                if (rightProgressSeek != null) {
                    rightProgressSeek.setProgress(rightTrackPlayer.getCurrentPosition());
                }
                if (rightTrackPlayer.isPlaying()) {
                    rightProgressSeek.postDelayed(rightProgressUpdater, 1000);
                    updateRightProgress();
                }
            }
        }
    };
    /**
     * Cleared on exit so that ticks already queued on the bars stop before touching released
     * players.
     */
    private boolean leftProgressRunning = true, rightProgressRunning = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The ad must be assigned before loadInterstitialAd runs, because that method loads into
        // this field; loading this early gives it time to be ready when the user leaves.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();


        // The host layouts must be found before the visualizer setup methods run, since those add
        // the waveform views into them.
        leftVisualizerHost = (LinearLayout) findViewById(R.id.l1);
        rightVisualizerHost = (LinearLayout) findViewById(R.id.l2);

        // Create the Media PLayers
        leftTrackPlayer = new MediaPlayer();
        // Both track players must exist before the visualizers and equalizers, which attach to
        // their audio session ids.
        rightTrackPlayer = new MediaPlayer();

        //Visualizers
        setupLeftVisualizer();
        // Enabling starts the periodic captures that feed the waveform views.
        leftVisualizer.setEnabled(true);
        setupRightVisualizer();
        rightVisualizer.setEnabled(true);

        // The sound buttons open the left and right equalizer dialogs through onClick.
        leftSoundButton = (ImageView) findViewById(R.id.leftSound);
        leftSoundButton.setOnClickListener(this);
        rightSoundButton = (ImageView) findViewById(R.id.rightSound);
        rightSoundButton.setOnClickListener(this);

        //creating pad palyers
        leftPad1Player = new MediaPlayer();
        leftPad2Player = new MediaPlayer();
        leftPad3Player = new MediaPlayer();
        leftPad4Player = new MediaPlayer();
        leftPad5Player = new MediaPlayer();
        leftPad6Player = new MediaPlayer();
        leftPad7Player = new MediaPlayer();
        leftPad8Player = new MediaPlayer();


        rightPad1Player = new MediaPlayer();
        rightPad2Player = new MediaPlayer();
        rightPad3Player = new MediaPlayer();
        rightPad4Player = new MediaPlayer();
        rightPad5Player = new MediaPlayer();
        rightPad6Player = new MediaPlayer();
        rightPad7Player = new MediaPlayer();
        rightPad8Player = new MediaPlayer();
        //creating scratch player
        scratchLeftPlayer = new MediaPlayer();
        // Scratch players for the left and right disc taps.
        scratchRightPlayer = new MediaPlayer();

        //Defining ui
        leftPadButton1 = (ImageView) findViewById(R.id.lbutton1);
        leftPadButton2 = (ImageView) findViewById(R.id.lbutton2);
        leftPadButton3 = (ImageView) findViewById(R.id.lbutton3);
        leftPadButton4 = (ImageView) findViewById(R.id.lbutton4);
        leftPadButton5 = (ImageView) findViewById(R.id.lbutton5);
        leftPadButton6 = (ImageView) findViewById(R.id.lbutton6);

        leftPadButton7 = (ImageView) findViewById(R.id.lbutton7);
        leftPadButton8 = (ImageView) findViewById(R.id.lbutton8);

        rightPadButton1 = (ImageView) findViewById(R.id.rbutton1);
        rightPadButton2 = (ImageView) findViewById(R.id.rbutton2);
        rightPadButton3 = (ImageView) findViewById(R.id.rbutton3);
        rightPadButton4 = (ImageView) findViewById(R.id.rbutton4);
        rightPadButton5 = (ImageView) findViewById(R.id.rbutton5);
        rightPadButton6 = (ImageView) findViewById(R.id.rbutton6);

        rightPadButton7 = (ImageView) findViewById(R.id.rbutton7);
        rightPadButton8 = (ImageView) findViewById(R.id.rbutton8);

        leftDiscView = (ImageView) findViewById(R.id.leftdjround);
        rightDiscView = (ImageView) findViewById(R.id.righgtdjround);

        addButton = (ImageView) findViewById(R.id.addnew);
        menuButton = (ImageView) findViewById(R.id.newmenu);

        leftPlayPauseButton = (ImageView) findViewById(R.id.leftpalypause);
        rightPlayPauseButton = (ImageView) findViewById(R.id.rightpalypause);
        // Per-deck volume sliders, a VerticalSeekBar read through the standard SeekBar listener.
        leftVolumeSeek = (VerticalSeekBar) findViewById(R.id.lvolseekbar);
        rightVolumeSeek = (VerticalSeekBar) findViewById(R.id.rvolseekbar);
        // Despite their ids these are the track progress bars, whose maximum becomes the track
        // length in milliseconds once prepared.
        leftProgressSeek = (SeekBar) findViewById(R.id.leftmpvol);
        rightProgressSeek = (SeekBar) findViewById(R.id.rightmpvol);

        leftTitleView = (TextView) findViewById(R.id.leftdjname);
        rightTitleView = (TextView) findViewById(R.id.rightdjname);


        // Crossfader that trades volume between the two decks.
        mixVolumeSeek = (SeekBar) findViewById(R.id.mixvolseek);

        //Playlist view
        playlistView = (ListView) findViewById(R.id.playlist);

        //Button click lisner
        leftPadButton1.setOnClickListener(this);
        leftPadButton2.setOnClickListener(this);
        leftPadButton3.setOnClickListener(this);
        leftPadButton4.setOnClickListener(this);
        leftPadButton5.setOnClickListener(this);
        leftPadButton6.setOnClickListener(this);

        leftPadButton7.setOnClickListener(this);
        leftPadButton8.setOnClickListener(this);

        rightPadButton1.setOnClickListener(this);
        rightPadButton2.setOnClickListener(this);
        rightPadButton3.setOnClickListener(this);
        rightPadButton4.setOnClickListener(this);
        rightPadButton5.setOnClickListener(this);
        rightPadButton6.setOnClickListener(this);

        rightPadButton7.setOnClickListener(this);
        rightPadButton8.setOnClickListener(this);

        leftDiscView.setOnClickListener(this);
        rightDiscView.setOnClickListener(this);

        addButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        leftPlayPauseButton.setOnClickListener(this);
        rightPlayPauseButton.setOnClickListener(this);

        //set ListAdapter
        playlistAdapter = new PlaylistAdapter(getDjActivity(), R.layout.playlistitem, playlistSongs);
        // The list shows playlistSongs, which onResume fills when the screen comes up.
        playlistView.setAdapter(playlistAdapter);

        // A long press starts the drag; the playlist itself also gets a LeftDragListener, so a
        // drop back onto the list loads the song on the left deck.
        playlistView.setOnItemLongClickListener(new PlaylistLongClickListener());
        playlistView.setOnDragListener(new LeftDragListener());
        // Each deck layer loads a dropped song onto its own side.
        findViewById(R.id.leftlayer).setOnDragListener(new LeftDragListener());
        findViewById(R.id.rightlayer).setOnDragListener(new RightDragListener());

        // Spins each disc about its centre from 0 to 350 degrees every 700 ms, linearly and
        // forever, until the view's animation is cleared with setAnimation(null).
        discSpin = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        discSpin.setInterpolator(new LinearInterpolator());
        discSpin.setRepeatCount(Animation.INFINITE);
        discSpin.setDuration(700);

        //Listener for the end of the left track
        leftTrackPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the track the deck returns to the empty state: reset puts the
                // player back to idle so a later drop can set a new source, and the title goes
                // back to the placeholder text that the play button checks for.
                leftTrackPlayer.stop();
                leftTrackPlayer.reset();
                leftTitleView.setText("Drag Song Here");
                leftDiscView.setAnimation(null);
                leftPlayPauseButton.setImageResource(R.drawable.play);
                leftPlaying = false;
            }
        });

        //Listener for the end of the right track
        rightTrackPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Same end-of-track cleanup for the right deck, including the placeholder title
                // that blocks play until another drop.
                rightTrackPlayer.stop();
                rightTrackPlayer.reset();
                rightTitleView.setText("Drag Song Here");
                rightDiscView.setAnimation(null);
                rightPlayPauseButton.setImageResource(R.drawable.play);
                rightPlaying = false;

            }
        });

        // Lets the user scrub the left track by dragging its progress bar.
        leftProgressSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags on a playing deck seek; progress set by the updater arrives with
                // fromUser false, and drags on a paused deck are ignored.
                if (leftPlaying && fromUser) {
                    leftTrackPlayer.seekTo(progress);
                    updateLeftProgress();
                }

            }
        });

        // Right-deck scrubbing, with the same rule that only user drags on a playing deck seek.
        rightProgressSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (rightPlaying && fromUser) {
                    rightTrackPlayer.seekTo(progress);
                    updateRightProgress();
                }

            }
        });

        // Sets the left player's gain straight from the slider, replacing whatever gain the
        // crossfader last set.
        leftVolumeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percentage, so 75 gives a gain of 0.75 on both channels
                // and 0 silences the deck.
                float volumeNum = progress / 100f;
                leftTrackPlayer.setVolume(volumeNum, volumeNum);
            }
        });

        rightVolumeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volumeNum = progress / 100f;
                // Same percentage mapping for the right deck, for example 40 gives 0.40.
                rightTrackPlayer.setVolume(volumeNum, volumeNum);
            }
        });

        // Crossfader: moving right lowers the left deck and raises the right deck
        mixVolumeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Toast.makeText(getActivity(), "Change Seek Track For Left Or Right Play", 1000).show();
                if (mixBalance == progress) {
                    leftVolume = 0.5f;
                    rightVolume = 0.5f;
                }
                // Progress 30 gives left 0.70 and right 0.30, while 50 gives 0.5 to each; these
                // gains replace the per-deck slider volumes and do not scale them.
                leftVolume = (100 - progress) / 100f;
                rightVolume = progress / 100f;

                leftTrackPlayer.setVolume(leftVolume, leftVolume);

                rightTrackPlayer.setVolume(rightVolume, rightVolume);

            }
        });
        // One equalizer per deck on that player's audio session, at priority 0. The sound dialogs
        // read band range and count from these, so they must exist before those buttons are
        // tapped.
        leftEqualizer = new Equalizer(0, leftTrackPlayer.getAudioSessionId());
        leftEqualizer.setEnabled(true);
        rightEqualizer = new Equalizer(0, rightTrackPlayer.getAudioSessionId());
        rightEqualizer.setEnabled(true);
    }

    /**
     * Returns the activity as a context for toasts from inside listener classes, where this would
     * name the listener.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Adds a full-size waveform view to the left host and binds a Visualizer to the left player's
     * session at the largest capture size. It asks for waveform data only, at half the maximum
     * rate, and each frame is passed to the view for redrawing.
     */
    private void setupLeftVisualizer() {
        leftWaveform = new WaveformView(this);

        leftWaveform.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        leftVisualizerHost.addView(leftWaveform);

        Log.e("mpleft", "seesion id " + leftTrackPlayer.getAudioSessionId());
        leftVisualizer = new Visualizer(leftTrackPlayer.getAudioSessionId());
        // Index 1 of the size range is the largest capture size the device allows, which gives the
        // most points per drawn frame.
        leftVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                // Each capture replaces the view's sample array and triggers a redraw.
                leftWaveform.setWaveData(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                Log.e("", "fftc hange");
            }
        };

        // The rate is in millihertz and set to half the maximum. The true and false flags ask for
        // waveform capture but not FFT capture, so the FFT callback above is not expected to run.
        leftVisualizer.setDataCaptureListener(
                captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);

    }

    /**
     * Right-deck twin of setupLeftVisualizer, feeding rightWaveform from the right player's
     * session.
     */
    private void setupRightVisualizer() {
        rightWaveform = new WaveformView(this);

        rightWaveform.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        rightVisualizerHost.addView(rightWaveform);

        Log.e("mpleft", "seesion id " + leftTrackPlayer.getAudioSessionId());
        rightVisualizer = new Visualizer(rightTrackPlayer.getAudioSessionId());
        rightVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                rightWaveform.setWaveData(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                Log.e("", "fftc hange");
            }
        };

        rightVisualizer.setDataCaptureListener(
                captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);

    }

    /**
     * Releases all twenty players: the two tracks, sixteen pads and two scratches. None of them
     * can be used afterwards, so callers clear the progress flags first. It is called from the
     * exit dialog and from onDestroy.
     */
    private void releasePlayers() {
        leftTrackPlayer.release();
        rightTrackPlayer.release();
        leftPad1Player.release();
        leftPad2Player.release();
        leftPad3Player.release();
        leftPad4Player.release();
        leftPad5Player.release();
        leftPad6Player.release();
        leftPad7Player.release();
        leftPad8Player.release();

        rightPad1Player.release();
        rightPad2Player.release();
        rightPad3Player.release();
        rightPad4Player.release();
        rightPad5Player.release();
        rightPad6Player.release();
        rightPad7Player.release();
        rightPad8Player.release();

        scratchLeftPlayer.release();
        scratchRightPlayer.release();
    }

    /**
     * Back does not leave directly, because super is not called. It pauses both decks, resets
     * their buttons and discs, and leaves the decision to the stop dialog.
     */
    @Override
    public void onBackPressed() {

        rightTrackPlayer.pause();
        leftTrackPlayer.pause();
        leftPlaying = rightPlaying = false;
        leftPlayPauseButton.setImageResource(R.drawable.play);
        rightPlayPauseButton.setImageResource(R.drawable.play);
        leftDiscView.setAnimation(null);
        rightDiscView.setAnimation(null);
        showStopDialog();


    }

    /**
     * Confirms leaving. Yes stops the progress ticks, releases the players, finishes and then
     * tries to show the ad, while No just closes the dialog with both decks still paused.
     */
    private void showStopDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("Stop dj Song mixer?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flags are cleared before release so that any tick still queued on
                        // the bars returns without calling the released players.
                        leftProgressRunning = rightProgressRunning = false;
                        releasePlayers();
                        finish();
                        DjmixerActivity.this.showInterstitialAd();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Turns a long press on a playlist row into a drag. The row's path travels as the only
     * plain-text clip item, and the row view serves as both the drag shadow and the local state;
     * returning true consumes the press so no click follows.
     */
    private final class PlaylistLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // The dragged item carries the song path as plain text
            String[] mimeTypes = {"text/plain"};
            ClipData.Item item = new ClipData.Item(playlistSongs.get(position).path);
            ClipData dragData = new ClipData("item", mimeTypes, item);
            DragShadowBuilder dragShadow = new DragShadowBuilder(view);
            view.startDrag(dragData, dragShadow, view, 0);
            return true;
        }
    }

    /**
     * Returns true for every drag event, which keeps the view receiving the drag through to the
     * drop; only ACTION_DROP does any work.
     */
    @SuppressLint("NewApi")
    class LeftDragListener implements OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    // Reads the first clip item's text, which is the path put there by the
                    // long-press listener. The shown name is the last path segment, so
                    // /a/b/song.mp3 becomes song.mp3 and a bare sample name stays unchanged.
                    ClipData.Item dataItem = event.getClipData().getItemAt(0);
                    String dataPath = dataItem.getText().toString();
                    File dataFile = new File(dataPath);
                    String name = dataFile.getName();
                    Log.e("name : ", name);
                    // Kept even when the user later declines the replace dialog, so leftFile
                    // always names the last dropped file.
                    leftFile = new File(dataPath);


                    // An idle deck loads and starts at once, while a playing deck asks first
                    // through confirmLoadTrack with deck index 0.
                    if (!leftPlaying) {
                        leftTitleView.setText(name);
                        leftPlayPauseButton.setImageResource(R.drawable.play);
                        try {
                            // Reset returns the player to idle, the only state in which a new data
                            // source may be set.
                            leftTrackPlayer.reset();
                            playLeftTrack(leftFile.getAbsolutePath());
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        confirmLoadTrack(0, leftFile);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    /**
     * Draws the latest waveform capture as a polyline across the whole view, with silence on the
     * horizontal centre line.
     */
    class WaveformView extends View {

        private Paint paint;
        /**
         * Unsigned 8-bit samples as delivered by the Visualizer, held in signed Java bytes; null
         * until the first capture arrives.
         */
        private byte[] waveData;
        /**
         * Reused across frames and holding four floats (x0, y0, x1, y1) per line segment.
         */
        private float[] lineBuffer;
        private Rect bounds;

        public WaveformView(Context context) {
            super(context);
            paint = new Paint();
            bounds = new Rect();
            setupPaint();
        }

        private void setupPaint() {
            waveData = null;
            paint.setStrokeWidth(4);
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(252, 193, 91));
        }

        public void setWaveData(byte[] waveData) {
            this.waveData = waveData;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (waveData != null) {
                // The buffer is only replaced when too small, so a 1024-byte capture allocates
                // 4096 floats once and later frames of that size reuse it.
                if (lineBuffer == null || lineBuffer.length < waveData.length * 4) {
                    lineBuffer = new float[waveData.length * 4];
                }
                bounds.set(0, 0, this.getWidth(), this.getHeight());

                for (int i = 0; i < waveData.length - 1; i++) {
                    // The x coordinates use integer maths: with width 1000 and 1024 samples,
                    // segment 10 runs from 1000*10/1023 = 9 to 1000*11/1023 = 10.
                    lineBuffer[i * 4] = bounds.width() * i / (waveData.length - 1);
                    // Adding 128 and casting back to byte recentres the unsigned samples on zero.
                    // With height 400, silence (unsigned 128, stored as -128) gives y = 200,
                    // unsigned 200 (stored as -56) gives 200 + 72*200/128 = 312, and unsigned 0
                    // gives 200 - 200 = 0.
                    lineBuffer[i * 4 + 1] = bounds.height() / 2 + (((byte) (waveData[i] + 128)) * (bounds.height() / 2) / 128);
                    lineBuffer[i * 4 + 2] = bounds.width() * (i + 1) / (waveData.length - 1);
                    lineBuffer[i * 4 + 3] = bounds.height() / 2 + (((byte) (waveData[i + 1] + 128)) * (bounds.height() / 2) / 128);
                }

                // drawLines reads the buffer four floats at a time, one line segment per group.
                canvas.drawLines(lineBuffer, paint);
            }
        }
    }

    /**
     * Dispatches every click by view id. The stored playlist is queried up front, but only the two
     * play/pause cases read it, to tell bundled samples from stored tracks.
     */
    @Override
    public void onClick(View v) {

        List<Song> playTracks = playlistStore.getPlaylist(false);

        switch (v.getId()) {
            case R.id.leftSound:
                Toast.makeText(getActivity(), "To Set A Volume For Left Panel", Toast.LENGTH_SHORT).show();
                // Left equalizer dialog, placed at the left edge. Its three bars drive the lowest,
                // middle and highest bands of leftEqualizer.
                final Dialog LDialog = new Dialog(this);

                // dock the dialog to the left edge, vertically centred
                LDialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

                LDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LDialog.setContentView(R.layout.leftsound);
                // Band levels are in millibels. If the range were -1500 to 1500, each bar's
                // maximum would be 3000 and progress 0 would mean -1500.
                short leftMinLevel = leftEqualizer.getBandLevelRange()[0];
                short leftMaxLevel = leftEqualizer.getBandLevelRange()[1];

                leftEqLowSeek = (SeekBar) LDialog.findViewById(R.id.lefteqlow);
                leftEqMediumSeek = (SeekBar) LDialog.findViewById(R.id.lefteqmedium);
                leftEqHighSeek = (SeekBar) LDialog.findViewById(R.id.lefteqhigh);

                ImageView close = (ImageView) LDialog.findViewById(R.id.ivdone);

                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LDialog.dismiss();
                    }
                });

                leftEqLowSeek.setMax(leftMaxLevel - leftMinLevel);
                leftEqLowSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress is shifted back into the level range, so with a minimum of
                        // -1500 a progress of 1000 sets band 0 to -500 millibels.
                        leftEqualizer.setBandLevel((short) 0, (short) (leftMinLevel + progress));

                    }
                });
                leftEqMediumSeek.setMax(leftMaxLevel - leftMinLevel);
                leftEqMediumSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The middle band is the count divided by two, so five bands give index 2
                        // and six give index 3.
                        leftEqualizer.setBandLevel((short) (leftEqualizer.getNumberOfBands() / 2), (short) (leftMinLevel + progress));

                    }
                });
                leftEqHighSeek.setMax(leftMaxLevel - leftMinLevel);
                leftEqHighSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The last band index is the count minus one, so five bands give index 4.
                        leftEqualizer.setBandLevel((short) (leftEqualizer.getNumberOfBands() - 1), (short) (leftMinLevel + progress));

                    }
                });
                LDialog.show();
                LDialog.setCanceledOnTouchOutside(true);
                break;

            case R.id.addnew:

                Toast.makeText(getActivity(), "To Add a Song For List", Toast.LENGTH_SHORT).show();
                // Opens the file browser; when it returns, onResume rebuilds the list from the
                // store.
                Intent i = new Intent(getDjActivity(), FileBrowserActivity.class);
                startActivity(i);

                break;


            case R.id.newmenu:
                // Settings menu whose options come from a string array resource; the handler below
                // acts on their positions 0 to 3.
                AlertDialog.Builder menuBuilder = new AlertDialog.Builder(getDjActivity());
                String[] menuOptions = getResources().getStringArray(R.array.setting_Option);

                menuBuilder.setItems(menuOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                // Position 0 empties the store and the on-screen list, then shows
                                // the sample asset names if the store now reports no songs.
                                playlistStore.clearPlaylist();
                                playlistSongs.clear();
                                playlistAdapter.notifyDataSetChanged();

                                //check playliast
                                if (playlistStore.getPlaylist(false).size() == 0) {
                                    try {

                                        String[] fileNames = getApplicationContext().getAssets().list("sample");
                                        for (int j = 0; j < fileNames.length; j++) {
                                            Song playTrack = new Song();
                                            playTrack.title = fileNames[j];
                                            // The bare asset name goes into both title and path;
                                            // the play methods look such names up under sample/.
                                            playTrack.path = fileNames[j];
                                            playlistSongs.add(playTrack);

                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 1:

                                // Position 1 replaces the list with whatever getPlaylist(true)
                                // returns.
                                playlistSongs.clear();
                                playlistAdapter.notifyDataSetChanged();
                                List<Song> recentPlaylist = playlistStore.getPlaylist(true);
                                for (Song song : recentPlaylist) {
                                    playlistSongs.add(song);
                                }
                                playlistAdapter.notifyDataSetChanged();
                                break;

                            case 2:
                                // Position 2 saves the current list under a name, and position 3
                                // loads a saved list.
                                showSavePlaylistDialog();
                                break;
                            case 3:
                                showLoadListDialog();
                                break;

                            default:
                                break;
                        }

                    }
                });
                final AlertDialog menuDialog = menuBuilder.create();
                menuDialog.show();
                break;

            case R.id.rightSound:
                Toast.makeText(getActivity(), "To Set A Volume For Right Panel", Toast.LENGTH_SHORT).show();
                // Right equalizer dialog, placed at the right edge, with the same level mapping as
                // the left dialog but acting on rightEqualizer.
                final Dialog RDialog = new Dialog(this);

                // dock the dialog to the right edge, vertically centred
                RDialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

                RDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                RDialog.setContentView(R.layout.rightsound);
                short rightMinLevel = rightEqualizer.getBandLevelRange()[0];
                short rightMaxLevel = rightEqualizer.getBandLevelRange()[1];

                rightEqLowSeek = (SeekBar) RDialog.findViewById(R.id.righteqlow);
                rightEqMediumSeek = (SeekBar) RDialog.findViewById(R.id.righteqmedium);
                rightEqHighSeek = (SeekBar) RDialog.findViewById(R.id.righteqhigh);

                ImageView close1 = (ImageView) RDialog.findViewById(R.id.ivdone1);

                close1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RDialog.dismiss();
                    }
                });

                rightEqLowSeek.setMax(rightMaxLevel - rightMinLevel);
                rightEqLowSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Lowest band, set to the minimum level plus progress.
                        rightEqualizer.setBandLevel((short) 0, (short) (rightMinLevel + progress));
                    }
                });
                rightEqMediumSeek.setMax(rightMaxLevel - rightMinLevel);
                rightEqMediumSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Middle band, at index count/2.
                        rightEqualizer.setBandLevel((short) (rightEqualizer.getNumberOfBands() / 2), (short) (rightMinLevel + progress));
                    }
                });
                rightEqHighSeek.setMax(rightMaxLevel - rightMinLevel);
                rightEqHighSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Highest band, at index count minus one.
                        rightEqualizer.setBandLevel((short) (rightEqualizer.getNumberOfBands() - 1), (short) (rightMinLevel + progress));
                    }
                });
                RDialog.show();
                RDialog.setCanceledOnTouchOutside(true);
                break;

            // Every pad or disc tap resets its own player before reloading its clip, so a repeat
            // tap restarts that sound from the beginning instead of failing on an already-loaded
            // player.
            case R.id.lbutton7:
                leftPad7Player.reset();
                loadLeftPad7("leftpad7.ogg");
                break;
            case R.id.lbutton1:
                leftPad1Player.reset();
                loadLeftPad1("leftpad1.ogg");
                break;
            case R.id.lbutton2:
                leftPad2Player.reset();
                loadLeftPad2("leftpad2.ogg");
                break;
            case R.id.lbutton3:
                leftPad3Player.reset();
                loadLeftPad3("leftpad3.ogg");
                break;
            case R.id.lbutton8:
                leftPad8Player.reset();
                loadLeftPad8("leftpad8.ogg");
                break;
            case R.id.lbutton4:
                leftPad4Player.reset();
                loadLeftPad4("leftpad4.ogg");
                break;
            case R.id.lbutton5:
                leftPad5Player.reset();
                loadLeftPad5("leftpad5.ogg");
                break;
            case R.id.lbutton6:
                leftPad6Player.reset();
                loadLeftPad6("leftpad6.ogg");
                break;

            // A disc tap plays that side's scratch clip without touching the deck's track player.
            case R.id.leftdjround:
                scratchLeftPlayer.reset();
                loadScratchLeft("Scratch_Left.ogg");
                break;
            case R.id.righgtdjround:
                scratchRightPlayer.reset();
                loadScratchRight("Scratch_Right.ogg");
                break;

            case R.id.rbutton7:
                rightPad7Player.reset();
                loadRightPad7("rightpad7.ogg");
                break;
            case R.id.rbutton1:
                rightPad1Player.reset();
                loadRightPad1("rightpad1.ogg");
                break;
            case R.id.rbutton2:
                rightPad2Player.reset();
                loadRightPad2("rightpad2.ogg");
                break;
            case R.id.rbutton3:
                rightPad3Player.reset();
                loadRightPad3("rightpad3.ogg");
                break;
            case R.id.rbutton8:
                rightPad8Player.reset();
                loadRightPad8("rightpad8.ogg");
                break;
            case R.id.rbutton4:
                rightPad4Player.reset();
                loadRightPad4("rightpad4.ogg");
                break;
            case R.id.rbutton5:
                rightPad5Player.reset();
                loadRightPad5("rightpad5.ogg");
                break;
            case R.id.rbutton6:
                rightPad6Player.reset();
                loadRightPad6("rightpad6.ogg");
                break;

            // The placeholder title, which the completion listener sets, means no song is loaded;
            // the hint dialog appears and the click ends there.
            case R.id.leftpalypause:

                if (leftTitleView.getText().toString().equalsIgnoreCase("Drag Song Here")) {
                    showDragHint();
                    return;
                }

                try {


                    // With no stored playlist, resuming is a full reset and reload of leftFile's
                    // sample asset, so playback starts from the beginning. With a stored playlist,
                    // pause and start reuse the prepared player and keep its position.
                    if (playTracks.size() == 0) {
                        if (leftPlaying) {
                            leftPlaying = false;
                            leftTrackPlayer.pause();

                            leftDiscView.setAnimation(null);
                            leftPlayPauseButton.setImageResource(R.drawable.play);
                        } else {
                            // bundled samples are reloaded by asset name
                            leftTrackPlayer.reset();
                            playLeftTrack(leftFile.getName());
                        }
                    } else {
                        Log.e("isleft", " playing " + leftPlaying);
                        if (leftPlaying) {
                            leftPlaying = false;
                            leftTrackPlayer.pause();

                            leftDiscView.setAnimation(null);
                            leftPlayPauseButton.setImageResource(R.drawable.play);


                        } else {
                            leftTrackPlayer.start();
                            // The tick chain stops whenever the player is not playing, so every
                            // start must post it again.
                            leftProgressSeek.postDelayed(leftProgressUpdater, 1000);
                            leftPlayPauseButton.setImageResource(R.drawable.puse);

                            leftDiscView.startAnimation(discSpin);
                            leftPlaying = true;

                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rightpalypause:

                // Same placeholder check as the left deck.
                if (rightTitleView.getText().toString().equalsIgnoreCase("Drag Song Here")) {
                    showDragHint();
                    return;
                }

                // No try block is needed here, because playRightTrack declares no checked
                // exceptions and catches its own.
                if (playTracks.size() == 0) {
                    if (rightPlaying) {
                        rightPlaying = false;
                        rightTrackPlayer.pause();

                        rightDiscView.setAnimation(null);
                        rightPlayPauseButton.setImageResource(R.drawable.play);

                    } else {
                        // bundled samples are reloaded by asset name
                        rightTrackPlayer.reset();
                        playRightTrack(rightFile.getName());
                    }
                } //end if condition
                else if (rightPlaying) {
                    rightPlaying = false;
                    rightTrackPlayer.pause();

                    rightDiscView.setAnimation(null);
                    rightPlayPauseButton.setImageResource(R.drawable.play);

                } else {
                    rightTrackPlayer.start();
                    // Restarts the right bar's tick chain after the pause ended it.
                    rightProgressSeek.postDelayed(rightProgressUpdater, 1000);
                    rightPlayPauseButton.setImageResource(R.drawable.puse);
                    rightDiscView.startAnimation(discSpin);
                    rightPlaying = true;


                }
                break;


        }
    }


    /**
     * Lists the saved playlist names. Picking one replaces the on-screen list with
     * getSavedPlaylist for that name, trimmed, and the final names array maps the picked index
     * back to its entry.
     */
    private void showLoadListDialog() {
        final String[] names = playlistStore.getPlayNames();
        AlertDialog.Builder listBuilder = new AlertDialog.Builder(getDjActivity());
        listBuilder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Log.e("list", names[i]);
                playlistSongs.clear();
                playlistAdapter.notifyDataSetChanged();
                List<Song> recentPlaylist = playlistStore.getSavedPlaylist(false, names[i].trim());
                for (Song song : recentPlaylist) {
                    playlistSongs.add(song);
                }
                playlistAdapter.notifyDataSetChanged();

            }
        });
        AlertDialog listDialog = listBuilder.create();
        listDialog.show();

    }

    /**
     * Shown when play is pressed on a deck whose title is still the placeholder text.
     */
    private void showDragHint() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("Darg-and-drop a track onto the turntable ,then press play")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Saves the on-screen list under a typed name. Empty input saves nothing; otherwise the
     * trimmed name is inserted once and each song is inserted with it. Input made only of spaces
     * passes the empty check and is stored as an empty name after trimming.
     */
    private void showSavePlaylistDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Save PlayList");

// Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (!value.equals("")) {

                    playlistStore.insertPlay(value.trim());
                    for (int j = 0; j < playlistSongs.size(); j++) {
                        // Only title and path are copied into a fresh Song before the insert.
                        Song song = new Song();
                        song.title = playlistSongs.get(j).title;
                        song.path = playlistSongs.get(j).path;
                        Log.e("value", value);
                        playlistStore.insertSavedPlaylist(song, value.trim());
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

    }

    /**
     * Asks before replacing a playing deck; track 0 means left and any other value means right.
     * Yes stops and resets that player, shows the new name, clears the playing flag and loads the
     * file's absolute path. No leaves the deck playing the old song, although the drop listener
     * has already stored the new file in leftFile or rightFile.
     */
    private void confirmLoadTrack(final int track, final File trackFile) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("Do you want to stop current track?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (track == 0) {
                            Log.e("mpleft", "mpleft reset");
                            leftTrackPlayer.stop();
                            leftTrackPlayer.reset();
                            leftTitleView.setText(trackFile.getName());
                            leftPlayPauseButton.setImageResource(R.drawable.play);
                            try {
                                // The flag must be false first, because playLeftTrack does nothing
                                // while it is true.
                                leftPlaying = false;
                                playLeftTrack(trackFile.getAbsolutePath());
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            rightTrackPlayer.stop();
                            rightTrackPlayer.reset();
                            rightTitleView.setText(trackFile.getName());
                            rightPlayPauseButton.setImageResource(R.drawable.play);

                            rightPlaying = false;
                            playRightTrack(trackFile.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Right-deck twin of LeftDragListener. Only IllegalStateException is caught here, because
     * playRightTrack declares no checked exceptions.
     */
    class RightDragListener implements OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    ClipData.Item dataItem = event.getClipData().getItemAt(0);
                    String dataPath = dataItem.getText().toString();
                    File dataFile = new File(dataPath);
                    String name = dataFile.getName();
                    Log.e("name : ", name);
                    rightFile = new File(dataPath);
                    if (!rightPlaying) {
                        rightTitleView.setText(name);
                        rightPlayPauseButton.setImageResource(R.drawable.play);
                        try {
                            rightTrackPlayer.reset();
                            playRightTrack(rightFile.getAbsolutePath());
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Deck index 1 selects the right branch of confirmLoadTrack.
                        confirmLoadTrack(1, rightFile);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Reads the player's position into leftPosition and logs it against the duration. Each call
     * makes one pass and returns.
     */
    private void updateLeftProgress() {

        do {
            leftPosition = leftTrackPlayer.getCurrentPosition();
            System.out.println("duration - " + leftDuration + " current- " + leftPosition);
            try {
                // The logged value is an integer percentage, so 30000 ms of a 120000 ms track logs
                // 25. While leftDuration is still 0 the division throws ArithmeticException, and
                // the empty catch absorbs it.
                Log.d("Value: ", String.valueOf((leftPosition * 100) / leftDuration));
                if (leftProgressSeek.getProgress() >= 100) {
                    return;
                }
            } catch (Exception e) {
            }
        } while (false);
    }

    /**
     * Records the right player's position in rightPosition in a single pass, like the left version
     * but without logging.
     */
    private void updateRightProgress() {
        do {
            rightPosition = rightTrackPlayer.getCurrentPosition();
            try {
                if (rightProgressSeek.getProgress() >= 100) {
                    return;
                }
            } catch (Exception e) {
            }
        } while (false);
    }

    /**
     * Plays music/<trackName> from the packaged assets on the left scratch player, which the
     * caller must reset first. Assets sit inside the package file, so the descriptor supplies an
     * offset and a length, and it can be closed once setDataSource returns.
     */
    private void loadScratchLeft(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            scratchLeftPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            scratchLeftPlayer.prepare();
            scratchLeftPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    // Start happens from the prepared callback registered after the synchronous
                    // prepare, not directly in the method.
                    scratchLeftPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Right disc twin of loadScratchLeft. On an IOException the trace is printed and the player is
     * left unstarted until the next tap resets it.
     */
    private void loadScratchRight(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            scratchRightPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            scratchRightPlayer.prepare();
            scratchRightPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    scratchRightPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads and starts left pad 1's clip from music/ the same way as the scratch loader, after
     * onClick has reset the player.
     */
    private void loadLeftPad1(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad1Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad1Player.prepare();
            leftPad1Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad1Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLeftPad2(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad2Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad2Player.prepare();
            leftPad2Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad2Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLeftPad3(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad3Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad3Player.prepare();
            leftPad3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad3Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLeftPad4(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad4Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad4Player.prepare();
            leftPad4Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad4Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLeftPad5(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad5Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad5Player.prepare();
            leftPad5Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad5Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLeftPad6(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad6Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad6Player.prepare();
            leftPad6Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad6Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loader for the seventh left pad, reached from lbutton7 with leftpad7.ogg. Like every pad
     * loader, it expects the player idle on entry.
     */
    private void loadLeftPad7(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad7Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad7Player.prepare();
            leftPad7Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad7Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLeftPad8(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            leftPad8Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            leftPad8Player.prepare();
            leftPad8Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    leftPad8Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * First right pad loader, reached from rbutton1; it sounds alongside the left pads because
     * each pad owns its player.
     */
    private void loadRightPad1(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad1Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad1Player.prepare();
            rightPad1Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad1Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadRightPad2(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad2Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad2Player.prepare();
            rightPad2Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad2Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadRightPad3(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad3Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad3Player.prepare();
            rightPad3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad3Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadRightPad4(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad4Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad4Player.prepare();
            rightPad4Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad4Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadRightPad5(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad5Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad5Player.prepare();
            rightPad5Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad5Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadRightPad6(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad6Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad6Player.prepare();
            rightPad6Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad6Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadRightPad7(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad7Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad7Player.prepare();
            rightPad7Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad7Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last right pad loader, reached from rbutton8 with rightpad8.ogg. A missing asset only prints
     * the trace.
     */
    private void loadRightPad8(String trackName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("music/" + trackName);
            rightPad8Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            rightPad8Player.prepare();
            rightPad8Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer play) {
                    rightPad8Player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads and starts a track on the left deck; it does nothing while leftPlaying is true. The
     * caller must reset the player first. With an empty stored playlist, trackName's file name is
     * an asset name under sample/; otherwise it is parsed as a Uri. Both declared exceptions are caught
     * inside, so on failure leftPlaying stays false and the title keeps whatever the caller set.
     */
    private void playLeftTrack(String trackName) throws IllegalStateException, IOException {
        if (!leftPlaying) {
            try {
                // With no saved playlist the track is one of the bundled samples
                if (playlistStore.getPlaylist(false).size() == 0) {
                    Log.e("leftpalying", "play " + trackName);
                    // Only the last path segment is kept, so a bare sample name and a full path
                    // both map into sample/; for example /x/y/beat.mp3 opens sample/beat.mp3.
                    AssetFileDescriptor afd = getAssets().openFd("sample/" + new File(trackName).getName());
                    leftTrackPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } else {
                    // With a stored playlist, the path string, such as an absolute file path from
                    // a drop, is handed to the player as a Uri.
                    Uri myUri = Uri.parse(trackName);
                    leftTrackPlayer.setDataSource(getApplicationContext(), myUri);
                }

                // The prepare is synchronous, so the player is ready for the start call below once
                // this returns.
                leftTrackPlayer.prepare();
                leftTrackPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer play) {
                        // Once prepared, the bar's maximum becomes the track length in
                        // milliseconds, so the position values the updater writes fit it directly.
                        leftDuration = leftTrackPlayer.getDuration();
                        leftProgressSeek.setMax(leftDuration);
                        leftProgressSeek.postDelayed(leftProgressUpdater, 1000);
                    }
                });
                leftTrackPlayer.start();
                leftProgressSeek.postDelayed(leftProgressUpdater, 1000);
                leftPlayPauseButton.setImageResource(R.drawable.puse);
                leftDiscView.startAnimation(discSpin);
                // Set last, so a failed load leaves the flag false and a later drop or play press
                // can try again.
                leftPlaying = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Right-deck twin of playLeftTrack: it is skipped while rightPlaying is true, needs a reset
     * player, picks a sample asset or a Uri in the same way, and swallows failures, leaving
     * rightPlaying false.
     */
    private void playRightTrack(String trackName) {
        if (!rightPlaying) {
            try {
                // With no saved playlist the track is one of the bundled samples
                if (playlistStore.getPlaylist(false).size() == 0) {
                    Log.e("isRightPlaying", "play " + trackName);
                    // The same last-segment lookup under sample/ as on the left deck.
                    AssetFileDescriptor afd = getAssets().openFd("sample/" + new File(trackName).getName());
                    rightTrackPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } else {
                    Uri myUri = Uri.parse(trackName);
                    rightTrackPlayer.setDataSource(getApplicationContext(), myUri);
                }
                rightTrackPlayer.prepare();
                rightTrackPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer play) {
                        // Duration in milliseconds becomes the right bar's maximum.
                        rightDuration = rightTrackPlayer.getDuration();
                        rightProgressSeek.setMax(rightDuration);
                        rightProgressSeek.postDelayed(rightProgressUpdater, 1000);
                    }
                });
                rightTrackPlayer.start();
                rightProgressSeek.postDelayed(rightProgressUpdater, 1000);
                rightPlayPauseButton.setImageResource(R.drawable.puse);
                rightPlaying = true;


                rightDiscView.startAnimation(discSpin);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the concrete activity for builders, intents and the adapter inside listener classes.
     */
    private DjmixerActivity getDjActivity() {
        return this;
    }

    /**
     * Rebuilds the list on every resume, including the return from the file browser. The stored
     * playlist is copied in, and if it is empty the asset names under sample/ are listed instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        playlistSongs.clear();
        playlistAdapter.notifyDataSetChanged();


        List<Song> recentPlaylist = playlistStore.getPlaylist(false);


        for (Song song : recentPlaylist) {
            playlistSongs.add(song);
        }
        playlistAdapter.notifyDataSetChanged();


        // Fall back to the bundled samples when no playlist is stored
        if (recentPlaylist.size() == 0) {
            try {

                // Each asset name becomes both title and path, matching how the play methods
                // resolve bare names under sample/.
                String[] fileNames = getApplicationContext().getAssets().list("sample");
                for (int i = 0; i < fileNames.length; i++) {
                    Song playTrack = new Song();
                    playTrack.title = fileNames[i];
                    playTrack.path = fileNames[i];
                    playlistSongs.add(playTrack);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * However the screen goes away, its visualizers, equalizers and players are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flags are cleared first so that queued ticks stop before the visualizers, equalizers
        // and players they might touch are released.
        leftProgressRunning = rightProgressRunning = false;
        leftVisualizer.release();
        rightVisualizer.release();
        leftEqualizer.release();
        rightEqualizer.release();
        releasePlayers();
    }

    /**
     * Builds the full-screen ad with its unit id from resources. Closing one ad at once requests
     * the next, which depends on the interstitialAd field having been assigned before any ad is
     * shown.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitial = new InterstitialAd(this);
        // set the ad unit ID
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Load the next ad once this one is closed.
                loadInterstitialAd();
            }
        };
        interstitial.setAdListener(adListener);
        return interstitial;
    }

    /**
     * Starts loading an ad into the field with a default request, so interstitialAd must already
     * be non-null; onCreate assigns it before the first call.
     */
    private void loadInterstitialAd() {
        // Create ad request.
        AdRequest.Builder adRequest = new AdRequest.Builder();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest.build());
    }

    /**
     * Shows the ad only if it finished loading; otherwise leaving the screen shows nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
