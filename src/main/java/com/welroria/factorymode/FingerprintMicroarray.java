/*
 * Shows the fingerprint microarray layout on creation, after zeroing its private command and
 * result fields.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.os.Bundle;

public class FingerprintMicroarray extends Activity{
    private int cmd;
    private int testResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields start at zero each time the activity is created.
        cmd = 0;
        testResult = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_microarray);
    };
}
