/*
 * Robolectric tests of the automatic runs started from the menu and of the result page that ends
 * them. nextScreen() pulls the next activity a screen started inside the app, passing over starts
 * of other packages, and classOf() turns that intent into its class. The Complete test advances
 * the run with testFactory.run_next_step and compares the classes started with the item list; the
 * Fixture test builds each started screen and lets it fail or decide by itself. The result page
 * test sets passed values directly and checks the page's text, image, reboot and exit.
 */
package com.welroria.factorymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowLooper;

/** Complete and Fixture: the automatic run through every item, and the result page. */
public class SequenceTest extends AppTest {

    /** Skips the other apps a screen starts and returns the next test screen started from a. */
    private static Intent nextScreen(Activity a) {
        Intent i;
        // Intents with no component or from another package are drained and skipped; null means no
        // further screen was started.
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null
                || !i.getComponent().getPackageName().equals(a.getPackageName())));
        return i;
    }

    @Test
    public void completeClearsResultsAndWalksEveryItemInOrder() {
        FactoryMode menu = menu();
        // A stored failure for Version is set first so that Complete's clearing of stored results
        // can be seen.
        testFactory.setPassFail(Version.class, 0);
        menu.findViewById(R.id.complete_button).performClick();
        assertEquals(null, stored("Version test"));
        assertTrue(menu.isFinishing());
        List<Class<?>> walked = new ArrayList<>();
        // Each turn records the screen just started and advances the run from the menu; the loop
        // stops once no further screen is started.
        for (Intent i = nextScreen(menu); i != null; i = nextScreen(menu)) {
            walked.add(classOf(i));
            testFactory.run_next_step(menu);
        }
        List<Class<?>> items = new ArrayList<>();
        for (testFactory.testItem item : testFactory.TestItem) items.add(item.cls);
        assertEquals(items, walked);
        assertEquals(result.class, walked.get(walked.size() - 1));
    }

    private static Class<?> classOf(Intent i) {
        try {
            // A class that cannot be loaded fails the test rather than yielding null.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fixture runs the real screens, each failed by its own Fail (SD and SIM decide by themselves),
     * skips Touch, Lcd and Backlight as passed, and ends on the result page with the fail list.
     */
    @Test
    public void fixtureRunsTheScreensWithoutTouchLcdAndBacklight() throws Exception {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        // The storage manager gets one mounted volume before the run starts.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal",
                new File("/storage/emulated/0"), "internal", UserHandle.CURRENT,
                Environment.MEDIA_MOUNTED).build());
        // The FM radio component is made resolvable as a launcher activity; any start of it
        // belongs to another package, so nextScreen passes over it.
        ComponentName radio = new ComponentName("com.android.fmradio", "com.android.fmradio.Fm");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(radio);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        apps.addIntentFilterForActivity(radio, launcher);
        FactoryMode menu = menu();
        menu.findViewById(R.id.fixture_button).performClick();
        List<Class<?>> walked = new ArrayList<>();
        Activity screen = menu;
        // The walk follows each screen's own starts, building each screen from the intent that
        // started it, and stops when the result page is started.
        for (Intent i = nextScreen(menu); classOf(i) != result.class; i = nextScreen(screen)) {
            walked.add(classOf(i));
            screen = Robolectric.buildActivity(classOf(i).asSubclass(Activity.class), i).setup()
                    .get();
            if (screen instanceof sdcard || screen instanceof uimcard) {
                // SD and SIM screens get three seconds of main looper time to finish on their own;
                // the others are failed through OnClick_Fail, called by reflection with a
                // throwaway View.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            } else {
                screen.getClass().getMethod("OnClick_Fail", View.class)
                        .invoke(screen, new View(screen));
            }
            // The class name labels the assertion, so a screen that does not finish is named in
            // the failure.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        assertFalse(walked.contains(touch2.class));
        assertFalse(walked.contains(lcd4.class));
        assertFalse(walked.contains(backlight.class));
        // Four fewer than the item list: the three skipped screens and the result page, which ends
        // the loop without being added.
        assertEquals(testFactory.TestItem.size() - 4, walked.size());
        assertEquals("0", stored("Version test"));
        // Touch was skipped as passed without storing anything, so no result is stored for it.
        assertEquals(null, stored("Touch test"));

        result page = Robolectric.buildActivity(result.class, nextScreen(screen)).setup().get();
        assertEquals("Test fail!", ((TextView) page.findViewById(R.id.txtResult)).getText()
                .toString());
        String list = ((TextView) page.findViewById(R.id.txtList)).getText().toString();
        // Failed names come two per line, separated by two tabs.
        assertTrue(list, list.startsWith("fail list:\nVersion test\t\tKeypad test\n"
                + "Vibrator test\t\tRingtones test\n"));
        assertFalse(list.contains("Touch test"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtList).getVisibility());
    }

    /** The result page counts every item but itself; Exit closes it and the other button reboots. */
    @Test
    public void resultPageAllPassedOrFailList() {
        FactoryMode menu = menu();
        // All items pass except the last, the result page, marked -1; with currentStep on the item
        // before it, run_next_step starts the result page.
        for (testFactory.testItem item : testFactory.TestItem) item.passed = 1;
        testFactory.TestItem.get(testFactory.TestItem.size() - 1).passed = -1;
        testFactory.currentStep = testFactory.TestItem.size() - 2;
        testFactory.run_next_step(menu);
        result page = Robolectric.buildActivity(result.class, nextScreen(menu)).setup().get();
        assertEquals("All test pass!",
                ((TextView) page.findViewById(R.id.txtResult)).getText().toString());
        assertEquals(R.drawable.ok, shadowOf(((android.widget.ImageView)
                page.findViewById(R.id.imgResult)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, page.findViewById(R.id.txtList).getVisibility());

        testFactory.TestItem.get(1).passed = 0;
        // A second page is built without an intent after Touch is marked failed, and its list is
        // read again.
        page = Robolectric.buildActivity(result.class).setup().get();
        assertEquals("fail list:\nTouch test\t\tThe result\n",
                ((TextView) page.findViewById(R.id.txtList)).getText().toString());
        assertEquals(R.drawable.fail, shadowOf(((android.widget.ImageView)
                page.findViewById(R.id.imgResult)).getDrawable()).getCreatedFromResId());

        // The factory-mode button reboots once with a null reason.
        page.OnClick_SetFactoryMode(null);
        PowerManager pm = (PowerManager) page.getSystemService(Context.POWER_SERVICE);
        assertEquals(Arrays.asList((String) null), shadowOf(pm).getRebootReasons());
        page.OnClick_Exit(null);
        assertTrue(page.isFinishing());
    }
}
