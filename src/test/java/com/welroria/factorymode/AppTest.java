package com.welroria.factorymode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the sequence state of testFactory is static and outlives a test, so it
 * starts afresh; screens are reached the way the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshSequence() {
        testFactory.TestItem.clear();
        testFactory.currentStep = -1;
        testFactory.pickTest = false;
        // as in a new process: the stored results are not yet opened
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "sPrefs", null);
        // the app's sounds, which Robolectric's MediaPlayer plays only once it knows them
        for (int raw : new int[] {R.raw.receive, R.raw.ring_SubTitle}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** The menu as the launcher or the secret code 0 opens it. */
    static FactoryMode menu() {
        return Robolectric.buildActivity(FactoryMode.class).setup().get();
    }

    /** Taps the menu entry buttonId and opens the screen it starts, which must be cls. */
    static <T extends Activity> T open(Class<T> cls, int buttonId) {
        FactoryMode menu = menu();
        menu.findViewById(buttonId).performClick();
        return startNext(menu, cls);
    }

    /** Opens the activity that from started last, which must be cls. */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing text, e.g. a button without an id. */
    static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The result stored under an item name: "1", "0" or null. */
    static Object stored(String itemName) {
        return SharedPreferencesUtils.getAll(RuntimeEnvironment.getApplication()).get(itemName);
    }
}
