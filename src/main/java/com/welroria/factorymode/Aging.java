/*
 * Shows the result of an aging run stored in two Settings.Global integers, one for the video aging
 * check and one for the battery level, coloring each line green for 1 and red for anything else.
 * The Pass button is enabled only when both values are 1. Both click handlers report the result to
 * testFactory, advance to the next step and close the screen. Back is swallowed, so Pass or Fail
 * is the only way out.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Aging extends Activity {
    private String TAG = "Aging";

    private Button pass_button;

    private TextView txtAgingTag;
    private TextView txtBatteryTags;

    int agingTagValue;
    int batteryTagValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aging_show);

        txtAgingTag = (TextView) findViewById(R.id.ading_text_tag);
        txtBatteryTags = (TextView) findViewById(R.id.battery_text_tags);
        txtAgingTag.setTextSize(20);
        txtBatteryTags.setTextSize(20);

        pass_button = (Button) findViewById(R.id.button1);

        pass_button.setEnabled(false);

        // Both settings default to 0 when unset, which shows the failure texts.
        agingTagValue = Settings.Global.getInt(getContentResolver(), "aging_test_tag", 0);
        batteryTagValue = Settings.Global.getInt(getContentResolver(), "aging_test_battery_level", 0);

        Log.e(TAG, "aging_test_tag=" + agingTagValue);
        Log.e(TAG, "aging_test_tag=" + batteryTagValue);

        // Values other than 1 or 0 get the unknown-failure text; for example aging 2 with battery
        // 1 shows one red and one green line and keeps Pass disabled.
        if (agingTagValue == 1) {
            txtAgingTag.setTextColor(Color.GREEN);
            txtAgingTag.setText(R.string.aging_vedio_time_ok);
        } else if (agingTagValue == 0) {
            txtAgingTag.setTextColor(Color.RED);
            txtAgingTag.setText(R.string.aging_vedio_time_fail);
        } else {
            txtAgingTag.setTextColor(Color.RED);
            txtAgingTag.setText(R.string.aging_unkonw_fail);
        }

        if (batteryTagValue == 1) {
            txtBatteryTags.setTextColor(Color.GREEN);
            txtBatteryTags.setText(R.string.aging_battery_level_than_80);
        } else if (batteryTagValue == 0) {
            txtBatteryTags.setTextColor(Color.RED);
            txtBatteryTags.setText(R.string.aging_battery_level_less_80);
        } else {
            txtBatteryTags.setTextColor(Color.RED);
            txtBatteryTags.setText(R.string.aging_unkonw_fail);
        }

        if (agingTagValue == 1 && batteryTagValue == 1) {
            pass_button.setEnabled(true);
        } else {
            pass_button.setEnabled(false);
        }

    }

    /**
     * Delegates to OnClick_Pass for advancing and closing, then writes 0 over the 1 that
     * OnClick_Pass recorded, so the stored result ends as a failure.
     */
    public void OnClick_Fail(View v) {
        OnClick_Pass(v);
        testFactory.setPassFail(Aging.class, 0);
        this.finish();
    }

    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        this.finish();
        // finish only requests the close, so this result is still recorded after it.
        testFactory.setPassFail(Aging.class, 1);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning true consumes Back, so the test cannot be left without a Pass or Fail result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
