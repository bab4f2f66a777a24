/*
 * Robolectric tests of the vibrator, loudspeaker, earpiece, loopback and headset screens, using
 * the shadow vibrator, audio manager, media players and main looper. Most screens keep Pass
 * disabled until a timer fires, which the tests reach by idling the looper for a set time or by
 * tick(); a click then stores 1 or 0 and finishes the screen. Players are read from each screen's
 * mMediaPlayer field so their looping and release can be checked. The headset tests combine plug
 * broadcasts and media key presses to show that Pass needs both.
 */
package com.welroria.factorymode;

import static com.welroria.factorymode.DisplayAndInputTest.field;
import static com.welroria.factorymode.DisplayAndInputTest.tap;
import static com.welroria.factorymode.DisplayAndInputTest.tick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Jobs 11-14 and 21: vibrator, loudspeaker, earpiece, mic loopback, headset. */
public class SoundTest extends AppTest {

    /**
     * The application's AudioManager, fetched before each test; the screens change its mode and
     * speaker state.
     */
    AudioManager audio;

    @Before
    public void playableRawClips() {
        audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    }

    static Vibrator vibratorService() {
        return RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
    }

    @Test
    public void vibratorRepeatsItsPatternAndEnablesPassAfter2500ms() {
        vibrator v = open(vibrator.class, R.id.vibrator_button);
        Button pass = v.findViewById(R.id.button1);
        assertTrue(shadowOf(vibratorService()).isVibrating());
        // A pattern of 500 ms off and 1000 ms on with repeat index 0 loops the whole pattern until
        // cancelled.
        assertArrayEquals(new long[] {500, 1000}, shadowOf(vibratorService()).getPattern());
        assertEquals(0, shadowOf(vibratorService()).getRepeat());
        // Pass is still off at 2000 ms and on 500 ms later, so its delay is over 2000 ms and at
        // most 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(pass.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pass.isEnabled());
        pass.performClick();
        // Pass cancels the vibration as well as storing 1 and finishing.
        assertFalse(shadowOf(vibratorService()).isVibrating());
        assertEquals("1", stored("Vibrator test"));
        assertTrue(v.isFinishing());
    }

    @Test
    public void vibratorMissingKeepsPassOffAndFailIsStored() {
        // With no vibrator reported, the screen shows a message, does not vibrate and keeps Pass
        // off even after 5 s, leaving Fail to end it.
        shadowOf(vibratorService()).setHasVibrator(false);
        vibrator v = open(vibrator.class, R.id.vibrator_button);
        assertEquals("No vibrator!",
                ((TextView) v.findViewById(R.id.vibrator_state)).getText().toString());
        assertFalse(shadowOf(vibratorService()).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(v.findViewById(R.id.button1).isEnabled());
        tap(v, R.string.fail);
        assertEquals("0", stored("Vibrator test"));
        assertTrue(v.isFinishing());
    }

    @Test
    public void ringtonesLoopsInNormalModeAndSpeakerButtonsSurviveMissingShell()
            throws Exception {
        // The mode is set to in-call first, so the check below shows that opening the screen
        // itself restores normal mode.
        audio.setMode(AudioManager.MODE_IN_CALL);
        ringtones r = open(ringtones.class, R.id.ringtones_button);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // The player is read from the screen's private field to check that it plays in a loop.
        MediaPlayer player = (MediaPlayer) field(r, "mMediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        tap(r, R.string.speaker1);
        tap(r, R.string.speaker2);
        // Both speaker buttons return without finishing the screen.
        assertFalse(r.isFinishing());
        Button pass = r.findViewById(R.id.button1);
        assertFalse(pass.isEnabled());
        tick(r, 0); // the 2.5 s timer's message
        assertTrue(pass.isEnabled());
        pass.performClick();
        // Pass releases the player, which the shadow records as END, as well as storing 1.
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals("1", stored("Ringtones test"));
        assertTrue(r.isFinishing());
    }

    @Test
    public void receiverPlaysOnEarpieceAgainAfterPauseAndPassRestoresNormalMode()
            throws Exception {
        FactoryMode menu = menu();
        // The screen is built from the intent the menu entry started, through a controller, so it
        // can be paused and resumed.
        menu.findViewById(R.id.reciver_button).performClick();
        ActivityController<receiver> screen = Robolectric.buildActivity(receiver.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        receiver r = screen.get();
        Button pass = r.findViewById(R.id.button1);
        assertFalse(pass.isEnabled());
        // Playback goes to the earpiece: communication mode, speakerphone off and the volume keys
        // on the voice call stream.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.STREAM_VOICE_CALL, r.getVolumeControlStream());
        MediaPlayer first = (MediaPlayer) field(r, "mMediaPlayer");
        assertTrue(first.isPlaying() && first.isLooping());
        // Pausing releases the player and returns to normal mode; resuming creates a new player
        // and goes back to communication mode.
        screen.pause();
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        screen.resume();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        MediaPlayer second = (MediaPlayer) field(r, "mMediaPlayer");
        assertTrue(second != first && second.isPlaying());
        tick(r, 0);
        assertTrue(pass.isEnabled());
        pass.performClick();
        assertEquals(State.END, shadowOf(second).getState());
        // Pass ends the second player, restores normal mode and stores 1.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals("1", stored("Receiver test"));
    }

    @Test
    public void lookbackEnablesPassAfterItsTimerAndStoresFail() throws Exception {
        lookback l = open(lookback.class, R.id.lookback_button);
        Button pass = l.findViewById(R.id.button1);
        assertFalse(pass.isEnabled());
        tick(l, 0);
        assertTrue(pass.isEnabled());
        tap(l, R.string.fail);
        assertEquals("0", stored("Lookback test"));
        assertTrue(l.isFinishing());
    }

    static void mediaKey(headset h, int repeat) {
        // Sends a key-down of code 85 with the given repeat count, where 0 is a fresh press, and
        // requires onKeyDown to report it handled.
        assertTrue(h.onKeyDown(85, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 85, repeat)));
    }

    @Test
    public void headsetPassNeedsThePlugAndAShortMediaKeyPress() {
        // The wired headset is reported as plugged before the screen opens, so Pass starts
        // enabled.
        audio.setWiredHeadsetOn(true);
        headset h = open(headset.class, R.id.headset_button);
        Button pass = h.findViewById(R.id.button1);
        assertEquals("headset state:connected", h.txtheadsetState.getText().toString());
        assertTrue(pass.isEnabled());
        // Pass is ignored before any press and after a press with repeat 1, while button_on stays
        // visible; a press with repeat 0 hides it and lets Pass finish.
        pass.performClick();
        mediaKey(h, 1); // a held key only repeats
        pass.performClick();
        assertFalse(h.isFinishing());
        assertEquals(View.VISIBLE, h.findViewById(R.id.button_on).getVisibility());
        mediaKey(h, 0);
        assertEquals(View.GONE, h.findViewById(R.id.button_on).getVisibility());
        pass.performClick();
        assertTrue(h.isFinishing());
        assertEquals("1", stored("Headset test"));
    }

    static void plug(int state) {
        // The plug state goes out as a sticky broadcast, 1 plugged and 0 unplugged, and idling the
        // main looper delivers it before the next check.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetPlugBroadcastsTurnPassOnAndOff() {
        headset h = open(headset.class, R.id.headset_button);
        Button pass = h.findViewById(R.id.button1);
        assertFalse(pass.isEnabled());
        // The key is pressed while unplugged, so Pass is disabled and the click does nothing.
        mediaKey(h, 0);
        pass.performClick();
        assertFalse(h.isFinishing());
        plug(1);
        assertTrue(pass.isEnabled());
        plug(0);
        assertFalse(pass.isEnabled());
        assertTrue(h.txtheadsetState.getText().toString().startsWith("headset state:no"));
        pass.performClick();
        assertFalse(h.isFinishing());
        // The key press made before plugging still counts after an unplug and replug, so Pass
        // finishes once the plug is back.
        plug(1);
        pass.performClick();
        assertTrue(h.isFinishing());
        assertEquals("1", stored("Headset test"));
    }
}
