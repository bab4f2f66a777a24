/*
 * Exercises the fingerprint, GPS, flash light, OTG and aging screens. Each test prepares
 * Robolectric's hardware shadows and system settings before opening the screen through the menu
 * helper. It then checks the status text, the Pass button (button1) and the stored result. The GPS
 * and OTG screens also change after opening, on a simulated location and on attach and detach
 * broadcasts. Each such change is followed by idling the main looper so the screen's listener
 * runs.
 */
package com.welroria.factorymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.welroria.factorymode.ygps.YgpsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/** Fingerprint, GPS, flash light, OTG and aging screens on Robolectric's hardware shadows. */
public class HardwareScreensTest extends AppTest {

    /**
     * The Robolectric application, source of the system services the tests prepare.
     */
    final Application app = RuntimeEnvironment.getApplication();

    static View pass(Activity a) {
        return a.findViewById(R.id.button1);
    }

    /**
     * Sets the TEE fingerprint property to 1 and the shadow's hardware-detected flag before
     * opening, so both are in place when the screen starts.
     */
    FingerprintTee tee(boolean detected) {
        ShadowSystemProperties.override("ro.vendor.kcm_factory_tee", "1");
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class)))
                .setIsHardwareDetected(detected);
        return open(FingerprintTee.class, R.id.btn_fingerprint_tee);
    }

    @Test
    public void teeFingerprintDetectedEnablesPass() {
        FingerprintTee screen = tee(true);
        assertEquals("Fingerprint sensor detected", text(screen, R.id.fingerprint_state));
        assertTrue(pass(screen).isEnabled());
        pass(screen).performClick();
        assertEquals("1", stored("FingerprintTee test"));
    }

    @Test
    public void teeFingerprintNotDetectedKeepsPassOff() {
        FingerprintTee screen = tee(false);
        // Without hardware the screen says so and Pass stays off, while Fail (button2) stores 0.
        assertEquals("Fingerprint sensor not detected!!!", text(screen, R.id.fingerprint_state));
        assertFalse(pass(screen).isEnabled());
        screen.findViewById(R.id.button2).performClick();
        assertEquals("0", stored("FingerprintTee test"));
    }

    @Test
    public void cdfingerAndMicroarrayShowTheirLayouts() {
        Activity cd = open(FingerprintCdfinger.class, R.id.fingerprint_cdfinger_button);
        Activity ma = open(FingerprintMicroarray.class, R.id.fingerprint_microarray_button);
        // These two screens are only checked to have a content view.
        assertNotNull(cd.findViewById(android.R.id.content));
        assertNotNull(ma.findViewById(android.R.id.content));
    }

    @Test
    public void gpsFixEnablesPass() {
        YgpsActivity screen = open(YgpsActivity.class, R.id.gps_button);
        assertEquals("GPS: searching...", text(screen, R.id.txtFix));
        assertFalse(pass(screen).isEnabled());
        // A GPS location at 48.5, 9.25 is shown as two lines, Latitude then Longitude, and turns
        // Pass on.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(9.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("Latitude:48.5\nLongitude:9.25", text(screen, R.id.txtFix));
        assertTrue(pass(screen).isEnabled());
        pass(screen).performClick();
        assertEquals("1", stored("Gps test"));
    }

    @Test
    public void gpsWithoutProviderSaysSo() {
        // With the GPS provider removed, the screen reports that GPS is missing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .removeProvider(LocationManager.GPS_PROVIDER);
        YgpsActivity screen = open(YgpsActivity.class, R.id.gps_button);
        assertEquals("GPS: not exists!!!", text(screen, R.id.txtFix));
    }

    @Test
    public void flashLightLightsTheFirstFlashAndPassTurnsItOff() {
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 has no flash and camera 1 has one, so the screen must skip 0 and light 1.
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", noFlash);
        shadowOf(cm).addCamera("1", flash);
        FlashLight screen = open(FlashLight.class, R.id.flashlight_button);
        assertEquals("Flash light on", text(screen, R.id.flashlight_state));
        // Torch mode on camera 1 stays on while the screen is open; Pass turns it off and stores
        // 1.
        assertTrue(shadowOf(cm).getTorchMode("1"));
        assertTrue(pass(screen).isEnabled());
        pass(screen).performClick();
        assertFalse(shadowOf(cm).getTorchMode("1"));
        assertEquals("1", stored("Flash light test"));
    }

    @Test
    public void flashLightWithoutCameraSaysSo() {
        // No cameras are registered, so there is nothing to light and only Fail records a result.
        FlashLight screen = open(FlashLight.class, R.id.flashlight_button);
        assertEquals("Flash light not exists!!!", text(screen, R.id.flashlight_state));
        assertFalse(pass(screen).isEnabled());
        screen.findViewById(R.id.button2).performClick();
        assertEquals("0", stored("Flash light test"));
    }

    @Test
    public void otgShowsTheAttachedDeviceAndDetachTurnsPassOff() {
        ShadowSystemProperties.override("ro.vendor.kcm_factorymode_otg_item", "1");
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0,
                "SanDisk", "Cruzer", "1.0", new UsbConfiguration[0], "42", false, false, false,
                false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(stick, true);
        // The stick is already attached when the screen opens, so its device name is shown and
        // Pass is on at once.
        OtgActivity screen = open(OtgActivity.class, R.id.otg_button);
        assertEquals("OTG device: /dev/bus/usb/001/002", text(screen, R.id.txtOtg));
        assertTrue(pass(screen).isEnabled());
        // Detaching it brings back the plug-in prompt and turns Pass off; attaching it again turns
        // Pass on.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, stick));
        ShadowLooper.idleMainLooper();
        assertEquals("OTG: no USB device, please plug one in", text(screen, R.id.txtOtg));
        assertFalse(pass(screen).isEnabled());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, stick));
        ShadowLooper.idleMainLooper();
        assertTrue(pass(screen).isEnabled());
        pass(screen).performClick();
        // The result key is the lower-case otg test.
        assertEquals("1", stored("otg test"));
    }

    @Test
    public void agingEnablesPassOnlyWhenBothFlagsAreOne() {
        // Both aging flags at 1 give the OK texts and enable Pass.
        Settings.Global.putInt(app.getContentResolver(), "aging_test_tag", 1);
        Settings.Global.putInt(app.getContentResolver(), "aging_test_battery_level", 1);
        Aging ok = open(Aging.class, R.id.aging_button);
        assertEquals("Video time: OK", text(ok, R.id.ading_text_tag));
        assertEquals("Battery level: above 80%", text(ok, R.id.battery_text_tags));
        assertTrue(pass(ok).isEnabled());
        // Tag value 2 shows Unknown result and keeps Pass off, and Fail just closes the screen.
        Settings.Global.putInt(app.getContentResolver(), "aging_test_tag", 2);
        Aging bad = open(Aging.class, R.id.aging_button);
        assertEquals("Unknown result", text(bad, R.id.ading_text_tag));
        assertFalse(pass(bad).isEnabled());
        bad.findViewById(R.id.button2).performClick();
        assertTrue(bad.isFinishing());
    }
}
