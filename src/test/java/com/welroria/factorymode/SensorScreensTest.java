/*
 * Robolectric tests of the sensor, barometer, gyroscope and compass screens, driven through the
 * shadow sensor manager. sm(), add() and send() register fake sensors before a screen opens and
 * push readings to the listeners for one sensor, so a screen only sees sensors added before it is
 * built. Each test reads the TextViews the screen filled, clicks its buttons, and checks the
 * stored result, the listeners left and whether the screen finishes. Barometer tests also use
 * pick() and calibrate() to drive its options menu and calibration dialog.
 */
package com.welroria.factorymode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welroria.factorymode.compass.CompassActivity;
import com.welroria.factorymode.ygps.YgpsActivity;

import java.util.Locale;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** Sensor, barometer, gyroscope and compass screens on Robolectric's sensor manager. */
public class SensorScreensTest extends AppTest {

    /**
     * Shadow of the application's SENSOR_SERVICE manager, through which fake sensors are added and
     * events delivered.
     */
    static ShadowSensorManager sm() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Creates a sensor of the given type and registers it so a screen built afterwards can find
     * it; calling it twice for one type adds a second sensor.
     */
    static Sensor add(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        sm().addSensor(s);
        return s;
    }

    /**
     * Builds an event carrying the given values for s and delivers it only to listeners registered
     * for s.
     */
    static void send(Sensor s, float... values) {
        sm().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(s).setValues(values).build(), s);
    }

    @Test
    public void sensorShowsReadingsAndPassStopsThem() {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        Sensor light = add(Sensor.TYPE_LIGHT);
        Sensor prox = add(Sensor.TYPE_PROXIMITY);
        Sensor wake = add(Sensor.TYPE_PROXIMITY); // a second one; either may be the default
        sensor screen = open(sensor.class, R.id.sensor_button);
        send(acc, 1f, 2f, 9f);
        send(light, 120f);
        send(prox, 5f);
        // Both proximity sensors get the same value, so the expected text holds whichever one the
        // screen listens to.
        send(wake, 5f);
        // Each reading is shown under a label line, and the light and proximity texts start with a
        // newline.
        assertEquals("Accelerometer:\nx:1.0\ny:2.0\nz:9.0", text(screen, R.id.txtAcc));
        assertEquals("\nLight:\nvalue:120.0", text(screen, R.id.txtLight));
        assertEquals("\nProximity:\nvalue:5.0", text(screen, R.id.txtProx));
        screen.findViewById(R.id.button1).performClick();
        // Pass leaves no listener registered, as well as storing 1 and finishing.
        assertTrue(sm().getListeners().isEmpty());
        assertEquals("1", stored("Sensor test"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void proximityCalibrationWritesTheDistanceToNvram() {
        NvRAMAgentStandIn nvram = new NvRAMAgentStandIn();
        ShadowServiceManager.addBinderService("NvRAMAgent", NvRAMAgent.class, nvram);
        Sensor prox = add(Sensor.TYPE_PROXIMITY);
        sensor screen = open(sensor.class, R.id.sensor_button);
        View cali = withText(screen, "Proximity calibration");
        // The first click starts proximity calibration and the second ends it.
        cali.performClick();
        send(prox, 100f);
        send(prox, 450f);
        // From 100, 450 and 300 the lowest and highest are kept and the distance is 450 - 100 =
        // 350; the middle reading changes neither.
        send(prox, 300f);
        // The main looper is idled so pending UI work runs before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("low:100 high:450 dist:350", text(screen, R.id.txtProxCali));
        cali.performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtProxCali).getVisibility());
        assertArrayEquals(new byte[] {0x5E, 0x01, 0x00, 0x00}, nvram.readFile(45));
        // no sysfs calibration file here, so the accelerometer calibration app is not started
        screen.findViewById(R.id.button5).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void proximityCalibrationWithoutNvramAgentStillCloses() {
        sensor screen = open(sensor.class, R.id.sensor_button);
        View cali = withText(screen, "Proximity calibration");
        cali.performClick();
        // Without a registered agent, the closing click still hides the text rather than failing.
        cali.performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtProxCali).getVisibility());
    }

    @Test
    public void barometerFailRecordsZeroAndStartsTheNextItemOnce() {
        Sensor p = add(Sensor.TYPE_PRESSURE);
        // The menu is built first and currentStep is set to the barometer's index, so the screen
        // acts as part of a run that goes on to the next item.
        menu();
        testFactory.currentStep = index("Barometer test");
        barometer screen = Robolectric.buildActivity(barometer.class).setup().get();
        send(p, 1013.25f);
        assertEquals("1013.25 mbar", text(screen, R.id.textView1));
        // 1013.25 mbar is the standard atmosphere, and the height shown for it is 0.00 m.
        assertEquals("0.00 m", text(screen, R.id.textView2));
        screen.findViewById(R.id.button2).performClick();
        assertEquals("0", stored("Barometer test"));
        assertTrue(screen.isFinishing());
        // Fail starts the next item, YgpsActivity, and the null check below shows it is started
        // only once.
        startNext(screen, YgpsActivity.class);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Finds an item's index by its name; an unknown name fails the test, naming the item.
     */
    static int index(String item) {
        for (testFactory.testItem i : testFactory.TestItem)
            if (i.itemName.equals(item)) return i.index;
        throw new AssertionError(item);
    }

    @Test
    public void barometerMenuCalibratesResetsStopsAndStarts() {
        Sensor p = add(Sensor.TYPE_PRESSURE);
        barometer screen = open(barometer.class, R.id.barometer_button);
        // Calibration works from the last reading, 1005, so entering 1000 makes later readings of
        // 1005 show 1000.
        send(p, 1005f);
        calibrate(screen, "1000");
        send(p, 1005f);
        assertEquals("1000.00 mbar", text(screen, R.id.textView1));
        calibrate(screen, "990"); // again, while the first offset is applied
        // Had the displayed 1000 been taken as raw with the new offset replacing the old, 1005
        // would read 995; the expected 990 rules that out.
        send(p, 1005f);
        assertEquals("990.00 mbar", text(screen, R.id.textView1));
        calibrate(screen, "1000");
        // An entry that is not a number still closes the dialog and keeps the offset from the 1000
        // calibration.
        calibrate(screen, "abc");
        send(p, 1005f);
        assertEquals("1000.00 mbar", text(screen, R.id.textView1));
        // Default setting drops the offset, so the raw 1005 is shown.
        pick(screen, R.id.default_setting);
        send(p, 1005f);
        assertEquals("1005.00 mbar", text(screen, R.id.textView1));
        // Off stops updates, so the 990 reading leaves 1005 on screen until On resumes them.
        pick(screen, R.id.off);
        send(p, 990f);
        assertEquals("1005.00 mbar", text(screen, R.id.textView1));
        pick(screen, R.id.on);
        send(p, 990f);
        assertEquals("990.00 mbar", text(screen, R.id.textView1));
    }

    /** Selects an entry of the options menu the screen built. */
    static void pick(barometer screen, int id) {
        // A PopupMenu with no anchor only supplies an empty Menu for the screen to fill.
        Menu m = new PopupMenu(screen, null).getMenu();
        assertTrue(screen.onCreateOptionsMenu(m));
        screen.onOptionsItemSelected(m.findItem(id));
    }

    /**
     * Opens the calibration dialog from the options menu, types the entry and confirms; the dialog
     * must close whether or not the entry is a number.
     */
    static void calibrate(barometer screen, String entry) {
        pick(screen, R.id.Calibrate);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.et_value)).setText(entry);
        d.findViewById(R.id.sure_bt).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void barometerReadsUnderALocaleWithADecimalComma() {
        Locale before = Locale.getDefault();
        // The German locale's default number format uses a decimal comma, yet the screen must show
        // a dot; the old default is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Sensor p = add(Sensor.TYPE_PRESSURE);
            barometer screen = open(barometer.class, R.id.barometer_button);
            send(p, 1005.5f);
            assertEquals("1005.50 mbar", text(screen, R.id.textView1));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void barometerWithoutSensorShowsDashes() {
        barometer screen = open(barometer.class, R.id.barometer_button);
        // With no pressure sensor the first text view shows a fixed row of dashes in place of a
        // reading.
        assertEquals("----------------------------------.", text(screen, R.id.textView1));
    }

    @Test
    public void gyroscopeFirstReadingEnablesPass() {
        // The gyroscope entry is shown only when this property is 1, so open() can reach it.
        ShadowSystemProperties.override("ro.vendor.kcm_factorymode_gyroscope_item", "1");
        Sensor g = add(Sensor.TYPE_GYROSCOPE);
        Gyroscope screen = open(Gyroscope.class, R.id.gyroscope_button);
        View pass = screen.findViewById(R.id.button1);
        // Pass stays disabled until the first reading arrives.
        assertFalse(pass.isEnabled());
        send(g, 0.5f, -1f, 2f);
        assertEquals("Gyroscope:\nx:0.5\ny:-1.0\nz:2.0", text(screen, R.id.txtGyroscope));
        assertTrue(pass.isEnabled());
        pass.performClick();
        assertTrue(sm().getListeners().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void compassShowsHeadingFromBothSensors() {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = add(Sensor.TYPE_MAGNETIC_FIELD);
        CompassActivity screen = open(CompassActivity.class, R.id.compass_button);
        send(acc, 0f, 0f, 9.81f);
        // An accelerometer reading alone gives no heading; both sensors must have reported.
        assertFalse(text(screen, R.id.txtHeading).startsWith("Heading"));
        send(mag, 30f, 0f, -40f);
        assertEquals("Heading: 270°", text(screen, R.id.txtHeading));
        screen.findViewById(R.id.button2).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingSensorsAreReported() {
        // Only an accelerometer exists, so the gyroscope and compass screens each report their
        // missing sensor and the compass Pass stays disabled.
        add(Sensor.TYPE_ACCELEROMETER);
        ShadowSystemProperties.override("ro.vendor.kcm_factorymode_gyroscope_item", "1");
        Gyroscope gyro = open(Gyroscope.class, R.id.gyroscope_button);
        assertEquals("Gyroscope: not exists!!!", text(gyro, R.id.txtGyroscope));
        CompassActivity compass = open(CompassActivity.class, R.id.compass_button);
        assertEquals("Compass: not exists!!!", text(compass, R.id.txtHeading));
        assertFalse(compass.findViewById(R.id.button1).isEnabled());
    }
}
