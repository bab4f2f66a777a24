/*
 * Robolectric tests of the FactoryMode menu screen, each building it with menu() or open() and
 * checking what it shows against settings, vendor system properties and results held in
 * testFactory. Aging values are written to two Settings.Global keys before the menu is built, and
 * the banner's text and background colour are read back. Optional entries are switched on by
 * overriding system properties. Result colours are checked from stored results after a rebuild and
 * from in-memory passed values after a pause and resume. The last test follows one picked entry's
 * screen to its Pass.
 */
package com.welroria.factorymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/** The menu: aging banner, hidden entries, Bluetooth off, button colours and its entries. */
public class MenuTest extends AppTest {

    /**
     * Writes the two aging values the menu reads for its banner; they must be in place before
     * menu() builds the screen, which is why assertBanner builds a fresh one each time.
     */
    private static void aging(int tag, int battery) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "aging_test_tag", tag);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "aging_test_battery_level", battery);
    }

    /**
     * Builds a new menu and compares the banner's text with the string resource; the background
     * must be a plain ColorDrawable for the cast, and its colour must match.
     */
    private static void assertBanner(int color, int text) {
        FactoryMode menu = menu();
        TextView banner = menu.findViewById(R.id.aging_test);
        assertEquals(menu.getString(text), banner.getText().toString());
        assertEquals(color, ((android.graphics.drawable.ColorDrawable) banner.getBackground())
                .getColor());
    }

    @Test
    public void agingBannerNamesTheFailingPart() {
        // Tag 1 with battery 1 is the only pass: battery 0 names the battery, tag 0 names the
        // video part, and tag 2 with a good battery gives the general failure text.
        aging(1, 1);
        assertBanner(Color.GREEN, R.string.aging_string_text_ok);
        aging(1, 0);
        assertBanner(Color.RED, R.string.aging_string_text_battery_fail);
        aging(0, 1);
        assertBanner(Color.RED, R.string.aging_string_text_video_fail);
        aging(2, 1);
        assertBanner(Color.RED, R.string.aging_string_text_fail);
    }

    @Test
    public void hiddenEntriesAndBluetoothOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on first so that its state after menu() shows that building the
        // menu turned it off.
        adapter.enable();
        FactoryMode menu = menu();
        assertFalse(adapter.isEnabled());
        // These seven entries are gone when no property is set, while Complete stays visible.
        for (int id : new int[] {R.id.tv_button, R.id.compass_button, R.id.aging_button,
                R.id.fingerprint_cdfinger_button, R.id.fingerprint_microarray_button,
                R.id.btn_fingerprint_tee, R.id.gyroscope_button}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.complete_button).getVisibility());

        // With the TEE fingerprint and gyroscope properties set to 1, a rebuilt menu shows those
        // two entries while the cdfinger fingerprint entry stays gone.
        ShadowSystemProperties.override("ro.vendor.kcm_factory_tee", "1");
        ShadowSystemProperties.override("ro.vendor.kcm_factorymode_gyroscope_item", "1");
        menu = menu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_fingerprint_tee).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.gyroscope_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.fingerprint_cdfinger_button)
                .getVisibility());
    }

    /** Each entry's tag is its item name, so results stored by the screens colour it anew. */
    @Test
    public void storedResultsColourEveryEntryAfterARestart() {
        // Both properties make their optional entries present for the lookup by tag below.
        ShadowSystemProperties.override("ro.vendor.kcm_factory_tee", "1");
        ShadowSystemProperties.override("ro.vendor.kcm_factorymode_otg_item", "1");
        // The first menu is built before results are stored, so the second menu() stands for a
        // restart that must read them back.
        menu();
        for (testFactory.testItem item : testFactory.TestItem) {
            // Version is stored as failed and the other items as passed, giving one red entry
            // among green ones.
            testFactory.setPassFail(item.cls, item.cls == Version.class ? 0 : 1);
        }
        FactoryMode menu = menu();
        int colored = 0;
        for (testFactory.testItem item : testFactory.TestItem) {
            Button button = menu.findViewById(R.id.line).findViewWithTag(item.itemName);
            if (item.cls == result.class) continue;
            assertEquals(item.itemName, item.cls == Version.class ? Color.RED : Color.GREEN,
                    button.getCurrentTextColor());
            colored++;
        }
        // The result page has no coloured entry, so the count is one less than the item list.
        assertEquals(testFactory.TestItem.size() - 1, colored);
    }

    @Test
    public void inMemoryResultsColourOnResume() {
        ActivityController<FactoryMode> controller =
                Robolectric.buildActivity(FactoryMode.class).setup();
        // Results are set straight on the in-memory items, index 0 being the Version entry and
        // index 1 the Touch entry; only the pause and resume carry them to the buttons.
        testFactory.TestItem.get(0).passed = 1;
        testFactory.TestItem.get(1).passed = 0;
        controller.pause().resume();
        FactoryMode menu = controller.get();
        assertEquals(Color.GREEN,
                ((Button) menu.findViewById(R.id.version_button)).getCurrentTextColor());
        assertEquals(Color.RED,
                ((Button) menu.findViewById(R.id.touch_button)).getCurrentTextColor());
    }

    /** An entry starts its screen alone: its Pass stores the result and starts no next screen. */
    @Test
    public void aPickedTestStoresItsResultAndAdvancesNoScreen() {
        Version version = open(Version.class, R.id.version_button);
        // Opening a screen from its menu entry sets pickTest, and the Pass click clears it after
        // storing the result.
        assertTrue(testFactory.pickTest);
        version.findViewById(R.id.button1).performClick();
        assertEquals("1", stored("Version test"));
        assertEquals(null, shadowOf(version).getNextStartedActivity());
        assertFalse(testFactory.pickTest);
        assertTrue(version.isFinishing());
    }
}
