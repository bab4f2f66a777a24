/*
 * Stand-in for the phone's NvRAM agent service ("NvRAMAgent"), which these machines lack. It is
 * no part of the app: tests and runs register it with Robolectric's
 * ShadowServiceManager.addBinderService("NvRAMAgent", NvRAMAgent.class, new NvRAMAgentStandIn())
 * before the sensor screen starts. It keeps the bytes written to each file id.
 */
package com.welroria.factorymode;

import java.util.HashMap;
import java.util.Map;

public class NvRAMAgentStandIn extends NvRAMAgent.Stub {
    private final Map<Integer, byte[]> files = new HashMap<>();

    @Override
    public int writeFile(int fileLid, byte[] buff) {
        files.put(fileLid, buff.clone());
        return buff.length;
    }

    public byte[] readFile(int fileLid) {
        return files.get(fileLid);
    }
}
