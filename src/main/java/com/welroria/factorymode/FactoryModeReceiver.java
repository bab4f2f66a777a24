/*
 * Handles the SECRET_CODE broadcast by starting FactoryMode in a new task with a mode extra: 1
 * when the data URI equals factoryUri_manual, 2 for factoryUri_auto, and 0 for any other URI.
 * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a receiver context, not from
 * an activity.
 */
package com.welroria.factorymode;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FactoryModeReceiver extends BroadcastReceiver {
    private final String TAG = "FactoryModeReceiver";
    // manual factory mode
    Uri factoryUri_manual = Uri.parse("android_secret_code://66");
    // auto test mode
    Uri factoryUri_auto = Uri.parse("android_secret_code://88");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a null action or a null data URI dereferenced below, is caught
        // and logged, so this receiver does not crash the process.
        try {
            if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
                Uri uri = intent.getData();

                int mode = 0;   // different test mode
                Log.d(TAG, "getIntent success in if");
                Intent i = new Intent(Intent.ACTION_MAIN);

                i.setComponent(new ComponentName("com.welroria.factorymode",
                        "com.welroria.factorymode.FactoryMode"));

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (uri.equals(factoryUri_manual)) {
                    mode = 1;
                } else if (uri.equals(factoryUri_auto)) {
                    mode = 2;
                }

                i.putExtra("mode" , mode);

                Log.d(TAG, "Before start FM activity");
                context.startActivity(i);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Package exception.");
        }
        Log.d(TAG, "Not SECRET_CODE_ACTION!");
    }
}
