/*
 * Robolectric tests of starting the app by secret code. dial() sends the SECRET_CODE broadcast to
 * FactoryModeReceiver, runs the main looper, and builds the menu from the activity the receiver
 * started. Each test then checks what the menu does for one code: 88 starts the automatic run at
 * once, 66 hides Complete and Fixture, and 77 gives the full menu.
 */
package com.welroria.factorymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the secret-code broadcast reaches FactoryModeReceiver, which opens the menu. */
public class SecretCodeTest extends AppTest {

    /**
     * Delivers the secret code as the dialler does and returns the menu the receiver started.
     * Robolectric keeps only the actions of manifest filters, so the broadcast names the receiver;
     * routedByManifest checks the manifest's filter.
     */
    static FactoryMode dial(String code, boolean routedByManifest) {
        Application app = RuntimeEnvironment.getApplication();
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        // The lookup without an explicit class shows whether the manifest's filter matches this
        // code: 88 and 66 match it, 77 does not.
        assertEquals(routedByManifest ? 1 : 0,
                app.getPackageManager().queryBroadcastReceivers(secret, 0).size());
        // Naming the receiver delivers the broadcast whatever the filter says, and idling the main
        // looper runs it before the started activity is read.
        app.sendBroadcast(secret.setClass(app, FactoryModeReceiver.class));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FactoryMode.class.getName(), started.getComponent().getClassName());
        // The flag is checked because the receiver starts the menu from outside an activity, where
        // Android needs a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(FactoryMode.class, started).setup().get();
    }

    @Test
    public void code88StartsTheAutomaticRunAtOnce() {
        FactoryMode menu = dial("88", true);
        // Code 88 goes straight to the first item, Version, and the menu finishes itself.
        assertEquals(Version.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void code66HidesCompleteAndFixture() {
        FactoryMode menu = dial("66", true);
        assertEquals(View.GONE, menu.findViewById(R.id.complete_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.fixture_button).getVisibility());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void anotherCodeShowsTheFullMenu() {
        FactoryMode menu = dial("77", false);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.complete_button).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.fixture_button).getVisibility());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
