/*
 * Serves as the factory test menu: onCreate reads two aging flags from Settings.Global, shows a
 * colored banner for them, hides buttons turned off here or by system properties, turns Bluetooth
 * off, initializes testFactory and SharedPreferencesUtils, and colors buttons from saved results.
 * Each single-test OnClick_ handler sets testFactory.pickTest to true and starts that test's
 * activity. OnClick_Complete and OnClick_Fixture instead reset the results in
 * testFactory.TestItem, clear saved preferences, set currentStep to -1 and hand control to
 * testFactory.run_auto_next_step. onResume redraws the banner and recolors buttons from each
 * item's passed value.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welroria.factorymode.compass.CompassActivity;
import com.welroria.factorymode.ygps.YgpsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FactoryMode extends Activity {

    private String TAG = "FactoryMode";
    /**
     * Aging banner, found once in onCreate and redrawn on every onResume.
     */
    private TextView textView = null;

    /**
     * Cached from Settings.Global only in onCreate; onResume reuses these values, so a later
     * change to either setting shows only after the activity is created again.
     */
    int agingTagValue;
    int batteryTagValue;
    private Resources resource;

    /**
     * Maps a test item's display name to its menu button and colors the text: passed 1 gives
     * green, 0 gives red, and any other value, such as the -1 set by OnClick_Complete, leaves the
     * color unchanged. Any item whose passed value is 1 or 0 needs a matching name below, because
     * an unmatched name leaves the button null.
     */
    private void OnUpdateButtonText(String itemName, int passed) {
        Button OnUpdateButton = null;

        // Names are compared exactly, spelling and case included, so each string must equal the
        // itemName stored in testFactory.TestItem, which is what onResume passes in.
        if (itemName.equals("Touch test")) {
            OnUpdateButton = (Button) findViewById(R.id.touch_button);
        } else if (itemName.equals("Keypad test")) {
            OnUpdateButton = (Button) findViewById(R.id.keypad_button);
        } else if (itemName.equals("Lcd test")) {
            OnUpdateButton = (Button) findViewById(R.id.lcd_button);
        } else if (itemName.equals("Vibrator test")) {
            OnUpdateButton = (Button) findViewById(R.id.vibrator_button);
        } else if (itemName.equals("Ringtones test")) {
            OnUpdateButton = (Button) findViewById(R.id.ringtones_button);
        } else if (itemName.equals("Receiver test")) {
            OnUpdateButton = (Button) findViewById(R.id.reciver_button);
        } else if (itemName.equals("Lookback test")) {
            OnUpdateButton = (Button) findViewById(R.id.lookback_button);
        } else if (itemName.equals("SD card test")) {
            OnUpdateButton = (Button) findViewById(R.id.sdcard_button);
        } else if (itemName.equals("UIM card test")) {
            OnUpdateButton = (Button) findViewById(R.id.uimcard_button);
        } else if (itemName.equals("Camera test")) {
            OnUpdateButton = (Button) findViewById(R.id.camera_button);
        } else if (itemName.equals("Wifi test")) {
            OnUpdateButton = (Button) findViewById(R.id.wifi_button);
        } else if (itemName.equals("Battery test")) {
            OnUpdateButton = (Button) findViewById(R.id.battery_button);
        } else if (itemName.equals("BT test")) {
            OnUpdateButton = (Button) findViewById(R.id.bt_button);
        } else if (itemName.equals("FM test")) {
            OnUpdateButton = (Button) findViewById(R.id.fm_button);
        } else if (itemName.equals("Headset test")) {
            OnUpdateButton = (Button) findViewById(R.id.headset_button);
        } else if (itemName.equals("Backlight test")) {
            OnUpdateButton = (Button) findViewById(R.id.backlight_button);
        } else if (itemName.equals("Sensor test")) {
            OnUpdateButton = (Button) findViewById(R.id.sensor_button);
        } else if (itemName.equals("Barcode test")) {
            OnUpdateButton = (Button) findViewById(R.id.barcode_button);
        } else if (itemName.equals("Version test")) {
            OnUpdateButton = (Button) findViewById(R.id.version_button);
        } else if (itemName.equals("Gps test")) {
            OnUpdateButton = (Button) findViewById(R.id.gps_button);
        } else if (itemName.equals("TV test")) {
            OnUpdateButton = (Button) findViewById(R.id.tv_button);
        } else if (itemName.equals("Flash light test")) {
            OnUpdateButton = (Button) findViewById(R.id.flashlight_button);
        } else if (itemName.equals("FingerprintTee test")) {
            OnUpdateButton = (Button) findViewById(R.id.btn_fingerprint_tee);
        } else if (itemName.equals("Barometer test")) {
            OnUpdateButton = (Button) findViewById(R.id.barometer_button);
        } else if (itemName.equals("otg test")) {
            OnUpdateButton = (Button) findViewById(R.id.otg_button);
        } else if (itemName.equals("fingerprint cdfinger test")) {
            OnUpdateButton = (Button) findViewById(R.id.fingerprint_cdfinger_button);
        } else if (itemName.equals("fingerprint microarray test")) {
            OnUpdateButton = (Button) findViewById(R.id.fingerprint_microarray_button);
        } else if (itemName.equals("cyroscope test")) {
            OnUpdateButton = (Button) findViewById(R.id.gyroscope_button);
        } else if (itemName.equals("compass sensor test")) {
            OnUpdateButton = (Button) findViewById(R.id.compass_button);
        } else if (itemName.equals("Call test")) {
            OnUpdateButton = (Button) findViewById(R.id.call_button);
        } else if (itemName.equals("Aging test")) {
            OnUpdateButton = (Button) findViewById(R.id.aging_button);
        }

        switch (passed) {
            case 1:
                OnUpdateButton.setTextColor(Color.GREEN);
                break;
            case 0:
                OnUpdateButton.setTextColor(Color.RED);
                break;
        }
    }

    /**
     * Every single-test handler below follows this pattern: testFactory.pickTest is set before
     * startActivity, so the flag is already true when the test activity runs.
     */
    public void OnClick_Backlight(View v) {
        Intent intent = new Intent(this, backlight.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Barcode(View v) {
        Intent intent = new Intent(this, barcode.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Battery(View v) {
        Intent intent = new Intent(this, battery.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Version(View v) {
        Intent intent = new Intent(this, Version.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Bt(View v) {
        Intent intent = new Intent(this, bt.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Camera(View v) {
        Intent intent = new Intent(this, camera2.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    /**
     * Resets every item to needTest true and passed -1, clears all saved results and sets
     * currentStep to -1 before run_auto_next_step takes over; the menu then finishes. v is never
     * read, which is why onCreate can call this with null in mode 2.
     */
    public void OnClick_Complete(View v) {
        SharedPreferencesUtils.deletePrefAllValues();
        testFactory.currentStep = -1;
        for (testFactory.testItem i : testFactory.TestItem) {
            i.needTest = true;
            i.passed = -1;
        }
        testFactory.run_auto_next_step(this);
        finish();
    }

    /**
     * Like OnClick_Complete, except that Touch, Lcd and Backlight are marked passed 1 with
     * needTest false; every other item is reset to needTest true and passed -1.
     */
    public void OnClick_Fixture(View v) {
        SharedPreferencesUtils.deletePrefAllValues();
        for (testFactory.testItem i : testFactory.TestItem) {
            // Exact name match; an item spelled differently from these three strings is reset like
            // the rest.
            if (i.itemName.equals("Touch test") || i.itemName.equals("Lcd test")
                    || i.itemName.equals("Backlight test")) {
                i.needTest = false;
                i.passed = 1;
                continue;
            } else {
                i.needTest = true;
                i.passed = -1;
            }
        }
        testFactory.currentStep = -1;
        testFactory.run_auto_next_step(this);
        finish();
    }

    public void OnClick_Fm(View v) {
        Intent intent = new Intent(this, fm.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Tv(View v) {
        Intent intent = new Intent(this, tv.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Gps(View v) {
        Intent intent = new Intent(this, YgpsActivity.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Headset(View v) {
        Intent intent = new Intent(this, headset.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Keypad(View v) {
        Intent intent = new Intent(this, keypad3.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Lcd(View v) {
        Intent intent = new Intent(this, lcd4.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Lookback(View v) {
        Intent intent = new Intent(this, lookback.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Reciver(View v) {
        Intent intent = new Intent(this, receiver.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Ringtones(View v) {
        Intent intent = new Intent(this, ringtones.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Sdcard(View v) {
        Intent intent = new Intent(this, sdcard.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Sensor(View v) {
        Intent intent = new Intent(this, sensor.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Touch(View v) {
        Intent intent = new Intent(this, touch2.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Uimcard(View v) {
        Intent intent = new Intent(this, uimcard.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Vibrator(View v) {
        Intent intent = new Intent(this, vibrator.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Wifi(View v) {
        Intent intent = new Intent(this, wifi.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_FlashLight(View v) {
        Intent intent = new Intent(this, FlashLight.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }
    
    public void OnClick_FingerprintTee(View v) {
        Intent intent = new Intent(this, FingerprintTee.class);
        testFactory.pickTest = true;
        this.startActivity(intent);
    }

    public void OnClick_Barometer(View v) {
        Intent it = new Intent(this, barometer.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_otg(View v) {
        Intent it = new Intent(this, OtgActivity.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_fingerprint_cdfinger(View v) {
        Intent it = new Intent(this, FingerprintCdfinger.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_fingerprint_microarray(View v) {
        Intent it = new Intent(this, FingerprintMicroarray.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_compass(View v) {
        Intent it = new Intent(this, CompassActivity.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_Gyroscope(View v) {
        Intent it = new Intent(this, Gyroscope.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_Call(View v) {
        Intent it = new Intent(this, Call.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    public void OnClick_Aging(View v) {
        Intent it = new Intent(this, Aging.class);
        testFactory.pickTest = true;
        this.startActivity(it);
    }

    /**
     * Window feature and flags are set before super.onCreate and setContentView;
     * requestWindowFeature must come before setContentView or the framework throws.
     */
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.main);

        // An unset setting reads as 0; with both unset, the (0,0) pair falls to the general
        // failure text below.
        agingTagValue = Settings.Global.getInt(getContentResolver(), "aging_test_tag", 0);
        batteryTagValue = Settings.Global.getInt(getContentResolver(), "aging_test_battery_level",
                0);

        Log.d(TAG, "aging_test_tag=" + agingTagValue);
        Log.d(TAG, "aging_test_tag=" + batteryTagValue);

        resource = this.getResources();

        textView = (TextView) findViewById(R.id.aging_test);
        textView.setVisibility(View.VISIBLE);
        textView.setBackgroundColor(Color.RED);

        // Banner cases: (1,1) shows the OK text in green, (1,0) the battery failure, (0,1) the
        // video failure; every other pair, including values other than 0 and 1 such as (2,1),
        // shows the general failure text in red.
        if (agingTagValue == 1 && batteryTagValue == 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_ok));
            textView.setBackgroundColor(Color.GREEN);
        } else if (agingTagValue == 1 && batteryTagValue == 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_battery_fail));
            textView.setBackgroundColor(Color.RED);
        } else if (agingTagValue == 0 && batteryTagValue == 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_video_fail));
            textView.setBackgroundColor(Color.RED);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_fail));
            textView.setBackgroundColor(Color.RED);
        }

        // The TV entry is always hidden.
        final Button tv = (Button) this.findViewById(R.id.tv_button);
        tv.setVisibility(View.GONE);

        // Any property value other than "1" hides the TEE and cdfinger fingerprint buttons.
        if (!android.os.SystemProperties.get("ro.vendor.kcm_factory_tee").equals("1")) {
            final Button fp = (Button) this.findViewById(R.id.btn_fingerprint_tee);
            fp.setVisibility(View.GONE);
            final Button fpC = (Button) this.findViewById(R.id.fingerprint_cdfinger_button);
            fpC.setVisibility(View.GONE);
        }

        // The cdfinger button is hidden here whatever the property says, so the check above
        // decides only the TEE button.
        final Button fpC = (Button) this.findViewById(R.id.fingerprint_cdfinger_button);
        fpC.setVisibility(View.GONE);

        // Turns Bluetooth off each time the menu is created; devices without an adapter get null
        // and skip this.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothAdapter.disable();
        }

        // Both run before the mode check, because mode 2 calls OnClick_Complete, which uses
        // testFactory and SharedPreferencesUtils.
        testFactory.init();
        SharedPreferencesUtils.init(this);

        // FactoryModeReceiver sends 1 for the manual code and 2 for the automatic one; a missing
        // extra or an unmatched code gives 0, which keeps every menu button.
        int mode = getIntent().getIntExtra("mode", 0);
        if (mode == 1) {
            // Hide Fixture button and Complete button
            Button fixture = (Button) this.findViewById(R.id.fixture_button);
            fixture.setVisibility(View.GONE);
            Button complete = (Button) this.findViewById(R.id.complete_button);
            complete.setVisibility(View.GONE);
        } else if (mode == 2) {
            // Starts the automatic run at once and finishes this menu; the rest of onCreate still
            // runs, because finish only requests the close.
            OnClick_Complete(null);
        }

        // Compass is always hidden; the gyroscope shows only when its property is nonzero.
        findViewById(R.id.compass_button).setVisibility(View.GONE);
        if (android.os.SystemProperties.getInt("ro.vendor.kcm_factorymode_gyroscope_item", 0) == 0)
            findViewById(R.id.gyroscope_button).setVisibility(View.GONE);
        android.os.SystemProperties.getInt("ro.vendor.kcm_factorymode_otg_item", 0);

        // The aging button is always hidden, so aging state is visible only in the banner.
        final Button aging_button = (Button) findViewById(R.id.aging_button);
        aging_button.setVisibility(View.GONE);

        // Both fingerprint sensor buttons are hidden here unconditionally, whatever the earlier
        // property check did.
        final Button cdfinger = (Button) findViewById(R.id.fingerprint_cdfinger_button);
        final Button microarray = (Button) findViewById(R.id.fingerprint_microarray_button);

        cdfinger.setVisibility(View.GONE);
        microarray.setVisibility(View.GONE);

        // read saved results and color the buttons
        initButtonData();
    }

    /**
     * Runs on every return from a test activity: redraws the banner from the flags cached in
     * onCreate, then recolors each button through OnUpdateButtonText. Items at -1 keep whatever
     * color the button already has, including colors applied earlier by initButtonData.
     */
    protected void onResume() {
        super.onResume();

        if (agingTagValue == 1 && batteryTagValue == 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_ok));
            textView.setBackgroundColor(Color.GREEN);
        } else if (agingTagValue == 1 && batteryTagValue == 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_battery_fail));
            textView.setBackgroundColor(Color.RED);
        } else if (agingTagValue == 0 && batteryTagValue == 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_video_fail));
            textView.setBackgroundColor(Color.RED);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(resource.getString(R.string.aging_string_text_fail));
            textView.setBackgroundColor(Color.RED);
        }

        for (testFactory.testItem i : testFactory.TestItem) {
            Log.d(TAG, "itemName = " + i.itemName + "  passed = " + i.passed);
            OnUpdateButtonText(i.itemName, i.passed);
        }
    }

    /**
     * Colors buttons from the saved preference map: each button's tag, as a string, is the key,
     * and the stored value passed through String.valueOf decides the color. For example, a stored
     * 1 or "1" gives green and 0 gives red, while a missing key yields "null", which leaves the
     * button unchanged.
     */
    private void initButtonData() {
        Map<String, ?> map = SharedPreferencesUtils.getAll(this);
        if (map != null) {
            List<View> childViews = getAllChildViews((LinearLayout) findViewById(R.id.line));

            for (View view : childViews) {
                // The cast holds because getAllChildViews returns only Button instances.
                Button button = (Button) view;
                String value = String.valueOf(map.get(String.valueOf(button.getTag())));
                if (TextUtils.equals("1", value)) {
                    button.setTextColor(Color.GREEN);
                } else if (TextUtils.equals("0", value)) {
                    button.setTextColor(Color.RED);
                }
            }


        }

    }

    /**
     * Get all sub buttons in the layout
     */
    private List<View> getAllChildViews(LinearLayout layout) {
        // Scans direct children and one level inside nested LinearLayouts, skipping the one with
        // id title_button_layout; buttons nested deeper, or inside other layout types, are not
        // returned. Results follow the layout's child order.
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View childAt = layout.getChildAt(i);
            if (childAt instanceof Button) {
                viewList.add(childAt);
            } else if (childAt instanceof LinearLayout
                    && childAt.getId() != R.id.title_button_layout) {
                for (int j = 0; j < ((LinearLayout) childAt).getChildCount(); j++) {
                    View child = ((LinearLayout) childAt).getChildAt(j);
                    if (child instanceof Button) {
                        viewList.add(child);
                    }
                }
            }
        }
        return viewList;
    }

}
