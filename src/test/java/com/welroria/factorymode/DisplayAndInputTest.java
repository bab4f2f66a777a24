/*
 * Checks the version, touch, keypad, LCD and backlight screens by feeding them key events, touch
 * strokes and timer messages directly. Timer-driven screens are stepped one message at a time:
 * their private handler field is read by reflection and given the what value a tick would carry.
 * Results are read back with stored() under each screen's test name. Screens built outside the
 * menu rely on the testFactory fields to decide what starts next.
 */
package com.welroria.factorymode;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

/** Jobs 6-10 and 23: version, touch grid, five stars, keypad, LCD colours, backlight. */
public class DisplayAndInputTest extends AppTest {

    /**
     * Reads a private field declared on the object's own class, not on a superclass, bypassing
     * access checks.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Delivers one message of the screen's timer to the screen's own handler. */
    static void tick(Activity a, int what) throws Exception {
        ((Handler) field(a, "handler")).handleMessage(Message.obtain(null, what));
    }

    /** Taps the visible view showing the string text. */
    static void tap(Activity a, int text) {
        // Looks the string up in the activity's resources, then taps the view showing that text.
        withText(a, a.getString(text)).performClick();
    }

    /**
     * Returns whether the screen consumed the key, which the tests use to show that Back is
     * swallowed.
     */
    static boolean key(Activity a, int code) {
        return a.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
    }

    @Test
    public void versionShowsCustomVersionAndStoresPass() {
        // The custom version property is shown after the Version: prefix.
        ShadowSystemProperties.override("ro.build.custom.version", "FM_V1.2");
        Version v = open(Version.class, R.id.version_button);
        assertEquals("Version:FM_V1.2",
                ((TextView) v.findViewById(R.id.version_text)).getText().toString());
        // Back is consumed and does not close the screen. Only Pass records the result and closes
        // the screen, starting nothing next.
        assertTrue(key(v, KEYCODE_BACK));
        assertFalse(v.isFinishing());
        tap(v, R.string.pass);
        assertEquals("1", stored("Version test"));
        assertTrue(v.isFinishing());
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    /**
     * Sends one stroke through the centre of each cell, clamping the index into the list. i = -1
     * is ACTION_DOWN on the first cell, 0..n-1 are moves through every cell, and n is ACTION_UP on
     * the last. For three cells that gives DOWN c0, MOVE c0, c1, c2, UP c2.
     */
    static void stroke(touch2 t, List<Rect> cells) {
        long now = SystemClock.uptimeMillis();
        int n = cells.size();
        for (int i = -1; i <= n; i++) {
            Rect c = cells.get(Math.max(0, Math.min(i, n - 1)));
            int action = i < 0 ? MotionEvent.ACTION_DOWN
                    : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            t.v.dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, c.centerX(), c.centerY(), 0));
        }
        t.v.draw(new Canvas()); // the frame the stroke's invalidate() asks for
    }

    @Test
    public void touchGridPassesOnlyOnceEveryRectangleIsCrossed() {
        touch2 t = open(touch2.class, R.id.touch_button);
        String pointer = Settings.System.POINTER_LOCATION;
        // While the grid is open, the pointer location overlay is switched on.
        assertEquals(1, Settings.System.getInt(t.getContentResolver(), pointer, 0));
        assertEquals(103, t.tList.size());
        // Crossing 102 of the 103 rectangles is not enough to pass.
        stroke(t, t.tList.subList(0, 102));
        assertFalse(t.isFinishing());
        assertNull(stored("Touch test"));
        assertTrue(key(t, KEYCODE_BACK));
        // The last rectangle completes the grid, so the screen records Pass, closes and switches
        // the overlay back off.
        stroke(t, t.tList.subList(102, 103));
        assertTrue(t.isFinishing());
        assertEquals("1", stored("Touch test"));
        assertEquals(0, Settings.System.getInt(t.getContentResolver(), pointer, 1));
    }

    /** Taps before the fifth star start nothing. */
    @Test
    public void fiveStarsOpenTheTouchGridOnlyWhenAllFiveAreTapped() {
        menu();
        testFactory.pickTest = true;
        touch1 t = Robolectric.buildActivity(touch1.class).setup().get();
        int[] stars = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
                R.id.imageView5};
        t.findViewById(stars[0]).performClick(); // a repeat tap counts once
        // Before each tap nothing has closed or started, so only the fifth distinct star opens
        // touch2.
        for (int star : stars) {
            assertFalse(t.isFinishing());
            assertNull(shadowOf(t).getNextStartedActivity());
            t.findViewById(star).performClick();
        }
        assertTrue(t.isFinishing());
        assertEquals(touch2.class.getName(),
                shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keypadEnablesPassAfterFiveKeysAndSearchLastPasses() {
        keypad3 k = open(keypad3.class, R.id.keypad_button);
        Button pass = k.findViewById(R.id.button1);
        // Four of the five keys are each consumed, but Pass stays off.
        for (int code : new int[] {KEYCODE_BACK, KEYCODE_HOME, KEYCODE_VOLUME_UP,
                KEYCODE_VOLUME_DOWN}) {
            assertTrue(key(k, code));
            assertFalse(pass.isEnabled());
        }
        // The Back label is emptied once its key has been seen.
        assertEquals("", ((TextView) k.findViewById(R.id.txtback)).getText().toString());
        // The fifth key, app switch, turns Pass on without recording anything.
        key(k, KEYCODE_APP_SWITCH);
        assertTrue(pass.isEnabled());
        assertFalse(k.isFinishing());
        assertNull(stored("Keypad test"));
        // Search then records Pass and closes the screen.
        key(k, KEYCODE_SEARCH);
        assertEquals("1", stored("Keypad test"));
        assertTrue(k.isFinishing());
    }

    @Test
    public void keypadMaskHidesKeysAndTheSixthKeyPassesAndStartsLcd() {
        // This mask hides the Back, Home, Volume up and Search labels and leaves Volume down.
        ShadowSystemProperties.override("ro.product.ftm.keypad", "bhusx");
        menu();
        testFactory.currentStep = 2; // Keypad test, the item before Lcd test
        keypad3 k = Robolectric.buildActivity(keypad3.class).setup().get();
        for (int id : new int[] {R.id.txtback, R.id.txthome, R.id.txtvolup, R.id.txtsearch})
            assertEquals(View.GONE, k.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, k.findViewById(R.id.txtvoldown).getVisibility());
        // Volume down alone does not enable Pass. App switch then passes at once and starts lcd4
        // as the next item.
        key(k, KEYCODE_VOLUME_DOWN);
        assertFalse(k.findViewById(R.id.button1).isEnabled());
        key(k, KEYCODE_APP_SWITCH);
        assertTrue(k.isFinishing());
        assertEquals("1", stored("Keypad test"));
        assertEquals(lcd4.class.getName(),
                shadowOf(k).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lcdShowsItsColoursThenThePassLayout() throws Exception {
        lcd4 lcd = open(lcd4.class, R.id.lcd_button);
        ((Timer) field(lcd, "tm")).cancel(); // its ticks are replayed below
        TextView tv = lcd.findViewById(R.id.txtlcd);
        // The screen starts white. Each replayed tick, numbered by the incremented tick_count,
        // moves on to black, red, green and then blue.
        for (int c : new int[] {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE}) {
            if (c != Color.WHITE) tick(lcd, ++lcd.tick_count);
            assertEquals(c, ((ColorDrawable) tv.getBackground()).getColor());
        }
        assertTrue(key(lcd, KEYCODE_BACK));
        // The next tick replaces the colour layout, so txtlcd is gone and the Pass button is
        // shown.
        tick(lcd, ++lcd.tick_count);
        assertNull(lcd.findViewById(R.id.txtlcd));
        tap(lcd, R.string.pass);
        assertEquals("1", stored("Lcd test"));
        assertTrue(lcd.isFinishing());
    }

    @Test
    public void backlightStepsBrightnessAndPassRestoresFull() throws Exception {
        backlight b = open(backlight.class, R.id.backlight_button);
        Button pass = b.findViewById(R.id.button1);
        assertFalse(pass.isEnabled());
        // Brightness starts at full.
        assertEquals(1f, b.getWindow().getAttributes().screenBrightness, 1e-6);
        // Each message with what 1 lowers brightness by 0.25 and wraps from 0.25 back to 1, giving
        // 0.75, 0.5, 0.25, 1, 0.75.
        for (float level : new float[] {.75f, .5f, .25f, 1f, .75f}) {
            tick(b, 1);
            assertEquals(level, b.getWindow().getAttributes().screenBrightness, 1e-6);
        }
        tick(b, 0); // the one-shot 2.5 s message also steps
        // That message also turns Pass on, stepping from 0.75 to 0.5.
        assertTrue(pass.isEnabled());
        assertEquals(.5f, b.getWindow().getAttributes().screenBrightness, 1e-6);
        // Pass puts brightness back to 1 before recording.
        pass.performClick();
        assertEquals(1f, b.getWindow().getAttributes().screenBrightness, 1e-6);
        assertEquals("1", stored("Backlight test"));
        assertTrue(b.isFinishing());
    }
}
