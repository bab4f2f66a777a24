/*
 * Checks the battery and barcode screens under Robolectric. Battery values arrive through an
 * ACTION_BATTERY_CHANGED broadcast sent after the screen is open. The barcode comes from the
 * vendor.gsm.serial property, overridden before the screen opens. Each test then reads the shown
 * text, whether the Pass button (button1) is enabled, and the result stored under the screen's
 * test name.
 */
package com.welroria.factorymode;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_UNKNOWN;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** Jobs 24 and 26: the battery state page and the barcode from vendor.gsm.serial. */
public class BatteryAndBarcodeTest extends AppTest {

    /**
     * Opens the battery screen first, then broadcasts the given status, plug type and temperature
     * in tenths of a degree. Level 80 of 100, 4100 mV and health 2 are fixed; the screen shows
     * health 2 as Good.
     */
    static battery batteryShowing(int status, int plugged, int temperature) {
        battery b = open(battery.class, R.id.battery_button);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", status).putExtra("plugged", plugged)
                .putExtra("temperature", temperature).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("voltage", 4100).putExtra("health", 2));
        // Runs the queued broadcast on the main looper so the views are filled before the caller
        // reads them.
        shadowOf(getMainLooper()).idle();
        return b;
    }

    @Test
    public void batteryShowsTheBroadcastStateAndPassRecords() {
        // A temperature of 253 tenths shows as 25.3°C, and with nothing plugged the charge current
        // reads 0mA.
        battery b = batteryShowing(BATTERY_STATUS_FULL, 0, 253);
        assertEquals("80/100", text(b, R.id.level) + "/" + text(b, R.id.scale));
        assertEquals("4100 mV", text(b, R.id.voltage));
        assertEquals("25.3°C", text(b, R.id.temperature));
        assertEquals("Good", text(b, R.id.health));
        assertEquals("0mA", text(b, R.id.charge_current));
        assertTrue(b.findViewById(R.id.button1).isEnabled());
        // Pressing Pass stores 1 under Battery test.
        b.findViewById(R.id.button1).performClick();
        assertEquals("1", stored("Battery test"));
    }

    /**
     * Pass is on for charging, full and unknown only; negative tenths keep one leading minus; plugged
     * in, the charger voltage comes from sysfs through the shell, absent here, so ERR.JE.
     */
    @Test
    public void batteryStatusWordsTemperatureSignAndWhenPassTurnsOn() {
        // Each row holds the status, plug type, temperature in tenths, expected status word,
        // expected degrees, whether Pass is on and the expected charger voltage text. For -5 the
        // whole part is zero, so the sign must come from the tenths: -0.5, not 0.5 or --0.5.
        Object[][] cases = {
            {BATTERY_STATUS_DISCHARGING, 0, -15, "Discharging", "-1.5", false, "0mV"},
            {BATTERY_STATUS_NOT_CHARGING, 0, -5, "Not charging", "-0.5", false, "0mV"},
            {BATTERY_STATUS_CHARGING, 0, 253, "Charging", "25.3", true, "0mV"},
            {BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 1, "Charging (AC)", "0.1", true, "ERR.JE mV"},
            {BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 0, "Charging (USB)", "0.0", true, "ERR.JE mV"},
            {BATTERY_STATUS_UNKNOWN, 0, 253, "Charging (USB)", "25.3", true, "0mV"},
        };
        for (Object[] c : cases) {
            battery b = batteryShowing((int) c[0], (int) c[1], (int) c[2]);
            assertEquals(c[3], text(b, R.id.status));
            assertEquals(c[4] + "°C", text(b, R.id.temperature));
            // The status word is the assertion message, so a failure names its row.
            assertEquals(c[3].toString(), c[5], b.findViewById(R.id.button1).isEnabled());
            assertEquals(c[6], text(b, R.id.charge_voltage));
        }
    }

    @Test
    public void barcodeKeepsTheLast8CharactersOfTheSerialAndPassRecords() {
        // The serial has twelve characters, so only the last eight, 12345678, are shown.
        ShadowSystemProperties.override("vendor.gsm.serial", "SN0012345678");
        barcode b = open(barcode.class, R.id.barcode_button);
        assertEquals("12345678", text(b, R.id.barcode_sn));
        assertTrue(b.findViewById(R.id.button1).isEnabled());
        b.findViewById(R.id.button1).performClick();
        assertEquals("1", stored("Barcode test"));
    }

    @Test
    public void barcodeOf8OrFewerCharactersIsUnknownWithPassOff() {
        // Exactly eight characters and the empty string both fall on the unknown side of the
        // length check.
        for (String serial : new String[] {"12345678", ""}) {
            ShadowSystemProperties.override("vendor.gsm.serial", serial);
            barcode b = open(barcode.class, R.id.barcode_button);
            assertEquals("unknown", text(b, R.id.barcode_sn));
            assertFalse(b.findViewById(R.id.button1).isEnabled());
        }
    }
}
