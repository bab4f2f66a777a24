/*
 * Covers the screens that check storage, SIM cards, cameras, radios, the emergency call and TV.
 * Each test first arranges Robolectric shadows (storage volumes, telephony, camera, Wi-Fi,
 * Bluetooth, package manager), then idles the main looper past the screen's timers or delivers its
 * broadcasts. Screens that judge on their own record 0 or 1 after three seconds. When the static
 * testFactory.currentStep places a screen in the test sequence, the start of the next screen is
 * checked too. Screens that hand off to another app are judged by the Intent they start, read one
 * at a time through started().
 */
package com.welroria.factorymode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.WifiScanResultBuilder;

/** Jobs 15-20, 22, 32, 34: SD card, UIM card, cameras, Wi-Fi, Bluetooth, FM, emergency call, TV. */
public class CardsAndRadiosTest extends AppTest {
    /**
     * The Robolectric application, used for system services and broadcasts.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the Try again button, which has no id. */
    static void tryAgain(Activity a) {
        withText(a, "Try again").performClick();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Takes the next Intent the activity started, or null when none is left, so a second call
     * shows whether a start happened twice.
     */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Advances the main looper's clock by ms and runs the delayed messages that fall due, such as
     * the three-second verdicts below.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Registers one storage volume with the shadow StorageManager. Path serves as its path, file
     * and description; it has the given mount state and belongs to the system user.
     */
    static void volume(String path, String state) {
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                path, new File(path), path, UserHandle.SYSTEM, state).build());
    }

    @Test
    public void sdcardFailsAfter3sWithOneVolumeAndPassesWithTwoStartingTheNextItem() {
        // Only the internal volume is present, so the card check must fail and Pass stays off.
        volume("/storage/emulated/0", Environment.MEDIA_MOUNTED);
        sdcard sd = open(sdcard.class, R.id.sdcard_button);
        assertEquals(sd.getString(R.string.sd_card_is_mounted), text(sd, R.id.txtsd1State));
        assertFalse(sd.findViewById(R.id.button1).isEnabled());
        // At 2.9 s nothing is stored yet. The extra 100 ms reaches 3 s, when Fail is recorded and
        // the screen closes.
        idle(2900);
        assertEquals(null, stored("SD card test"));
        idle(100);
        assertEquals("0", stored("SD card test"));
        assertTrue(sd.isFinishing());

        // A second volume, even unmounted, is enough to pass, and the second state line reports it
        // as unmounted.
        volume("/storage/sdcard1", Environment.MEDIA_UNMOUNTED);
        menu();
        testFactory.currentStep = 8; // the sequence is at "SD card test"
        // The screen is built directly rather than from the menu, so the sequence position set
        // above decides which screen follows.
        sd = Robolectric.buildActivity(sdcard.class).setup().get();
        assertEquals(sd.getString(R.string.external_sd_card_unmounted), text(sd, R.id.txtsd2State));
        idle(3000);
        assertEquals("1", stored("SD card test"));
        assertEquals(uimcard.class.getName(), started(sd).getComponent().getClassName());
    }

    @Test
    public void uimcardPassesOnlyWithBothSimsReady() {
        // Two SIM slots with only the first ready, so the second is reported as disabled and the
        // verdict is Fail.
        ShadowTelephonyManager tm = shadowOf(TelephonyManager.getDefault());
        tm.setPhoneCount(2);
        tm.setSimState(0, TelephonyManager.SIM_STATE_READY);
        uimcard uim = open(uimcard.class, R.id.uimcard_button);
        assertTrue(text(uim, R.id.uiminfo).contains("SIM2 info:\n   state disable!"));
        idle(3000);
        assertEquals("0", stored("UIM card test"));
        assertTrue(uim.isFinishing());

        // With both slots ready, the same three seconds record Pass.
        tm.setSimState(1, TelephonyManager.SIM_STATE_READY);
        open(uimcard.class, R.id.uimcard_button);
        idle(3000);
        assertEquals("1", stored("UIM card test"));
    }

    /** Paused and resumed, or recreated, before its result: the sequence still moves on once. */
    @Test
    public void cardScreensMoveTheSequenceOnOnceAfterAPauseOrARecreation() {
        menu();
        testFactory.currentStep = 9; // the sequence is at "UIM card test"
        ActivityController<uimcard> uim = Robolectric.buildActivity(uimcard.class).setup();
        // A pause and resume before the timer fires must not lead to a second verdict.
        uim.pause().resume();
        idle(3000);
        assertEquals(camera2.class.getName(), started(uim.get()).getComponent().getClassName());
        // A second read finding no Intent proves the next screen was started only once.
        assertEquals(null, started(uim.get()));

        volume("/storage/emulated/0", Environment.MEDIA_MOUNTED);
        testFactory.currentStep = 8; // the sequence is at "SD card test"
        ActivityController<sdcard> sd = Robolectric.buildActivity(sdcard.class).setup();
        // Recreating the activity likewise leaves a single start of uimcard after three seconds.
        sd.recreate();
        idle(3000);
        assertEquals(uimcard.class.getName(), started(sd.get()).getComponent().getClassName());
        assertEquals(null, started(sd.get()));
    }

    @Test
    public void camera2StartsTheCameraAppChosenByProperty() {
        // With no camera property set, the screen launches the MediaTek camera launcher.
        camera2 cam = open(camera2.class, R.id.camera_button);
        assertEquals(new ComponentName("com.mediatek.camera", "com.mediatek.camera.CameraLauncher"),
                started(cam).getComponent());
        tap(cam, R.id.button1);
        assertEquals("1", stored("Camera test"));

        // Setting the version property to 1 switches the target to
        // com.android.camera.CameraLauncher.
        ShadowSystemProperties.override("ro.mtk_camera_app_version", "1");
        cam = open(camera2.class, R.id.camera_button);
        assertEquals("com.android.camera.CameraLauncher", started(cam).getComponent().getClassName());
    }

    /** No screen starts camera; started on its own, its Timer opens the preview at 400 ms. */
    @Test
    public void cameraOpensThePreviewOnItsFirstTick() throws InterruptedException {
        // Two cameras are registered so that ids 0 and 1 can both be opened.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        Camera.open(1).release(); // so that the screen's Camera.open() of camera 0 shows
        ActivityController<camera> c = Robolectric.buildActivity(camera.class).setup();
        // The Timer runs on its own thread, so the test sleeps in real time and idles the main
        // looper until camera 0 is opened. It gives up after three seconds.
        long end = System.currentTimeMillis() + 3000;
        while (ShadowCamera.getLastOpenedCameraId() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        c.destroy();
    }

    @Test
    public void wifiListsScannedAccessPointsAndThenEnablesPass() {
        // Opening the screen turns Wi-Fi on.
        wifi w = open(wifi.class, R.id.wifi_button);
        WifiManager manager = w.getSystemService(WifiManager.class);
        assertTrue(manager.isWifiEnabled());
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // An empty scan result still ends the scan, but with no access point Pass stays off.
        shadowOf(manager).setScanResults(new ArrayList<>());
        app().sendBroadcast(scanned);
        shadowOf(getMainLooper()).idle();
        assertEquals("Wifi: scan finish...", text(w, R.id.txtWifiState));
        assertFalse(w.findViewById(R.id.button1).isEnabled());
        // The builder is given quoted SSIDs. The list shows each name without quotes, then two
        // spaces, the RSSI and dBm, one line per result in scan order.
        shadowOf(manager).setScanResults(Arrays.asList(
                new WifiScanResultBuilder().setSsid("\"lab\"").setRssi(-40).build(),
                new WifiScanResultBuilder().setSsid("\"office\"").setRssi(-70).build()));
        app().sendBroadcast(scanned);
        shadowOf(getMainLooper()).idle();
        assertEquals("lab  -40 dBm\noffice  -70 dBm\n", text(w, R.id.txtWifiList));
        assertTrue(w.findViewById(R.id.button1).isEnabled());
        tap(w, R.id.button1);
        assertEquals("1", stored("Wifi test"));
    }

    @Test
    public void wifiWithoutServiceSaysSoAndFailStillRecords() {
        FactoryMode menu = menu();
        menu.findViewById(R.id.wifi_button).performClick();
        // The Intent the menu started is reused so the screen runs as it would from the menu. The
        // Wi-Fi service is removed from its base context before setup, so onCreate finds none.
        ActivityController<wifi> c = Robolectric.buildActivity(wifi.class, started(menu));
        ((ShadowContextImpl) Shadow.extract(c.get().getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        wifi w = c.setup().get();
        assertEquals("Wifi: not exists!!!", text(w, R.id.txtWifiState));
        // Fail (button2) records 0 even without the service.
        tap(w, R.id.button2);
        assertEquals("0", stored("Wifi test"));
        c.destroy();
    }

    @Test
    public void btTurnsOnScansAndEnablesPassOnceTheAddressIsRead() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter's address is set before the screen opens so there is one to read.
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        bt b = open(bt.class, R.id.bt_button);
        assertTrue(adapter.isEnabled());
        assertEquals("BT:try open..", text(b, R.id.txtBTState));
        // Reporting STATE_ON moves the screen from trying to open Bluetooth to starting discovery.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals("BT:start discovery...", text(b, R.id.txtBTState));
        assertFalse(b.findViewById(R.id.button1).isEnabled());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // A found device named phone is appended after a separator. Together with the address that
        // was read, this turns Pass on.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_NAME, "phone"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Address:00:11:22:33:44:55", text(b, R.id.txtBTAddress));
        assertTrue(text(b, R.id.txtBTDevice).endsWith(" | phone"));
        assertTrue(b.findViewById(R.id.button1).isEnabled());
        tap(b, R.id.button1);
        assertEquals("1", stored("BT test"));
        // Passing also turns the adapter off again.
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void btWithoutAdapterClosesThroughFail() {
        // With Bluetooth unsupported there is no default adapter, yet Fail must still close the
        // screen and store 0.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FactoryMode menu = menu();
        menu.findViewById(R.id.bt_button).performClick();
        ActivityController<bt> c = Robolectric.buildActivity(bt.class, started(menu)).setup();
        tap(c.get(), R.id.button2);
        c.destroy();
        assertEquals("0", stored("BT test"));
    }

    @Test
    public void fmStartsTheRadioAppAndTryAgainStartsItAgain() {
        ComponentName radio = new ComponentName("com.android.fmradio", "com.android.fmradio.FmMainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The FM radio activity is registered with a MAIN/LAUNCHER filter so the Intent the screen
        // builds resolves to it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(radio);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(radio, launcher);
        fm f = open(fm.class, R.id.fm_button);
        assertEquals(radio, started(f).getComponent());
        // Try again starts the same component a second time.
        tryAgain(f);
        assertEquals(radio, started(f).getComponent());
        tap(f, R.id.button2);
        assertEquals("0", stored("FM test"));
    }

    @Test
    public void callDialsTheEmergencyNumberAndListensForTheSpeaker() {
        Call call = open(Call.class, R.id.call_button);
        Intent dial = started(call);
        // The screen dials tel:112 with the privileged call action.
        assertEquals(Intent.ACTION_CALL_PRIVILEGED, dial.getAction());
        assertEquals(Uri.parse("tel:112"), dial.getData());
        assertFalse(call.findViewById(R.id.button1).isEnabled());
        // Pass stays off while the screen waits for the audio broadcast, so a receiver for it must
        // be registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("com.audio.kamari.MYBROADCAST")));
        tap(call, R.id.button2);
        assertEquals("0", stored("Call test"));
    }

    @Test
    public void tvStartsTheChannelListAndTryAgainStartsItAgain() {
        tv t = open(tv.class, R.id.tv_button);
        Intent channels = started(t);
        // The channel list is opened through the screen's package and class constants, with the
        // factory extra set to true.
        assertEquals(new ComponentName(tv.pakname, tv.clsname), channels.getComponent());
        assertTrue(channels.getBooleanExtra("factory", false));
        tryAgain(t);
        assertEquals(tv.clsname, started(t).getComponent().getClassName());
        // Fail only finishes this screen; no stored result is checked.
        tap(t, R.id.button2);
        assertTrue(t.isFinishing());
    }
}
