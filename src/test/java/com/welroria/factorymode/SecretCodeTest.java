package com.welroria.factorymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the secret-code broadcast reaches FactoryModeReceiver, which opens the menu. */
public class SecretCodeTest extends AppTest {

    /**
     * Delivers the secret code as the dialler does and returns the intent the receiver started.
     * The manifest's filter routes it to FactoryModeReceiver; Robolectric keeps only the actions
     * of manifest filters, so the broadcast names the receiver the manifest resolved.
     */
    static Intent dial(String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(secret, 0);
        assertEquals(1, receivers.size());
        app.sendBroadcast(secret.setClassName(app, receivers.get(0).activityInfo.name));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FactoryMode.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void code88StartsTheAutomaticRunAtOnce() {
        FactoryMode menu = Robolectric.buildActivity(FactoryMode.class, dial("88")).setup().get();
        assertEquals(Version.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void code66HidesCompleteAndFixture() {
        FactoryMode menu = Robolectric.buildActivity(FactoryMode.class, dial("66")).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.complete_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.fixture_button).getVisibility());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
