/*
 * Robolectric tests start the saved-songs screen over empty files written into the app's ringtone
 * folder. Each file gets fake media info so ShadowMediaPlayer can play it. The tests then tap row
 * views and dialog buttons, idling the main looper after each tap so posted work runs before
 * anything is checked. Player state is read through the shadow of the adapter's media player
 * field. Each test calls start first, because start sets activity and list.
 */
package com.ixralio.ringtone.maker.ixralio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The saved-songs screen as Android starts it, driven through its rows and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class IxraLioRingtoneMakerLite_Dodleapps_SavedSongsActivityTest {
    /**
     * Same folder the activity lists, so files written here become its rows.
     */
    private final File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
    private IxraLioRingtoneMakerLite_Dodleapps_SavedSongsActivity activity;
    private ListView list;

    @Before
    public void emulateDevicePlayers() {
        // Runs for every player created in a test. It makes a call made in the wrong player state
        // behave as on a device rather than with the shadow's default handling.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** Writes the song files (10 s each), then starts the screen. */
    private void start(String... names) throws Exception {
        for (String name : names) {
            File file = new File(folder, name);
            // createNewFile returns false if the file already exists, so a name repeated within
            // one test fails here.
            assertTrue(file.createNewFile());
            // Duration 10000 ms with no preparation delay. oneTapReplaysACompletedSong relies on
            // this length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // setup drives the activity through create, start, resume and becoming visible; the idle
        // that follows lets the list lay out its rows.
        activity = Robolectric.buildActivity(IxraLioRingtoneMakerLite_Dodleapps_SavedSongsActivity.class).setup().get();
        list = activity.getListView();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rowName(int row) {
        // Child index matches list position only while every row fits on screen unscrolled, which
        // holds for the few songs used here.
        return ((TextView) list.getChildAt(row).findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_songName)).getText().toString();
    }

    private Dialog tap(int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        idle();
        // Returns the most recent dialog ever shown, so if the tap opens none this is an older
        // dialog, possibly already closed.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog play(int row) {
        return tap(row, R.id.mp3cutterringtonemakerlite_dodleapps_Song);
    }

    private Dialog menu(int row) {
        return tap(row, R.id.mp3cutterringtonemakerlite_dodleapps_menudots);
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The seek-bar thread that the dialog opened since {@code before} has started. */
    private Thread seekBarThread(Set<Thread> before) {
        // Matches threads whose class name starts with the adapter's, i.e. its nested classes. The
        // before snapshot must be taken before the dialog opens, and get throws if no such thread
        // appeared.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)
                && thread.getClass().getName().startsWith(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.class.getName())).findFirst().get();
    }

    private MediaPlayer player() {
        return ((IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter) list.getAdapter()).mp3cutterringtonemakerlite_dodleapps_mediaPlayer;
    }

    private ShadowMediaPlayer.State playerState() {
        return shadowOf(player()).getState();
    }

    private int icon(Dialog dialog) {
        // Compares drawables by the resource id they were created from.
        return shadowOf(((ImageView) dialog.findViewById(R.id.ic_music_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsSavedSongsByName() throws Exception {
        // Names go in out of order to show the screen sorts them.
        start("Beta.mp3", "Alpha.mp3");
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha.mp3", rowName(0));
        assertEquals("Beta.mp3", rowName(1));
    }

    @Test
    public void rowPlaysItsSongPausesSeeksAndBackReleases() throws Exception {
        start("Alpha.mp3");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Dialog dialog = play(0);
        Thread seekBarThread = seekBarThread(before);
        assertEquals("Alpha.mp3", shadowOf(dialog).getTitle());
        assertEquals("Alpha.mp3", ((TextView) dialog.findViewById(R.id.media_song_name)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_pausebutton, icon(dialog));

        click(dialog, R.id.ic_music_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertEquals(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_playbutton, icon(dialog));
        click(dialog, R.id.ic_music_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_pausebutton, icon(dialog));

        SeekBar seekBar = dialog.findViewById(R.id.seekBarTime);
        // setProgress alone does not seek. The test then fires onStopTrackingTouch itself, as a
        // user letting go of the bar would, and expects the player at 4000 ms.
        seekBar.setProgress(4000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(4000, player().getCurrentPosition());

        // The dialog cancels on the key-up that follows a key-down, so both events are needed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, playerState());
        assertFalse(dialog.isShowing());
        // Waits up to two seconds for the seek-bar thread to notice the dialog is gone and exit.
        seekBarThread.join(2000);
        assertFalse(seekBarThread.isAlive());
    }

    @Test
    public void aSongThatCannotBePlayedOpensNoDialogAndTheNextStillPlays() throws Exception {
        start("Alpha.mp3", "Broken.mp3");
        // Registered after start but before Broken.mp3 is played, so only its data source fails,
        // with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder, "Broken.mp3").toString()), new IOException());
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Playing and closing Alpha.mp3 leaves a seek-bar thread behind. Its handler then records
        // any exception that thread throws while the broken song is being opened.
        click(play(0), R.id.remove);
        Thread seekBarThread = seekBarThread(before);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        seekBarThread.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        // No new dialog opens, so play returns the closed Alpha.mp3 dialog, which is not showing.
        assertFalse(play(1).isShowing());
        seekBarThread.join(2000);
        assertNull(crash.get());
        Dialog alpha = play(0);
        assertTrue(alpha.isShowing());
        click(alpha, R.id.ic_music_play);
        // One tap pauses, which shows Alpha.mp3 started on its own again after the failure.
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
    }

    @Test
    public void menuEditHandsTheSongToTheEditor() throws Exception {
        start("Alpha.mp3", "Beta.mp3");
        Dialog menu = menu(1);
        click(menu, R.id.mp3cutterringtonemakerlite_dodleapps_edit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        // Row 1 must hand over Beta.mp3's file URI, not the first song's.
        assertEquals(Uri.fromFile(new File(folder, "Beta.mp3")), intent.getData());
        assertFalse(menu.isShowing());
    }

    @Test
    public void menuDeleteAsksThenDeletesAndRowsKeepTheirOwnSongs() throws Exception {
        start("Alpha.mp3", "Beta.mp3", "Gamma.mp3");
        click(menu(0), R.id.mp3cutterringtonemakerlite_dodleapps_delete);
        // The negative button cancels, so the file and all three rows must survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(folder, "Alpha.mp3").exists());
        assertEquals(3, list.getChildCount());

        click(menu(0), R.id.mp3cutterringtonemakerlite_dodleapps_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder, "Alpha.mp3").exists());
        assertEquals(2, list.getChildCount());
        // The rows left are not the old ones handed back: each shows and plays its own song.
        assertEquals("Beta.mp3", rowName(0));
        assertEquals("Gamma.mp3", rowName(1));
        // Playing row 0 must open Beta.mp3, showing the row's tap follows its current position
        // after the shift.
        assertEquals("Beta.mp3", ((TextView) play(0).findViewById(R.id.media_song_name)).getText().toString());
    }

    @Test
    public void menuShareOffersTheSongAsTheStream() throws Exception {
        start("Alpha.mp3");
        click(menu(0), R.id.mp3cutterringtonemakerlite_dodleapps_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(folder, "Alpha.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void oneTapReplaysACompletedSong() throws Exception {
        start("Alpha.mp3");
        Dialog dialog = play(0);
        // Eleven seconds passes the 10 s duration, so the completion callback runs and the icon
        // reverts to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, playerState());
        assertEquals(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_playbutton, icon(dialog));
        // A completed player must restart on a single tap, not need a second one.
        click(dialog, R.id.ic_music_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_pausebutton, icon(dialog));
    }

    @Test
    public void removeButtonClosesTheDialogAndReleasesThePlayer() throws Exception {
        start("Alpha.mp3");
        Dialog dialog = play(0);
        // The remove button does what Back does: close the dialog and release the player.
        click(dialog, R.id.remove);
        assertEquals(ShadowMediaPlayer.State.END, playerState());
        assertFalse(dialog.isShowing());
    }
}
