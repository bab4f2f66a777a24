package com.welroria.factorymode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a shell command and keeps what it printed for the caller to read after it has ended.
 */
public class ShellExe {
    private static String output = "";

    /**
     * Runs cmd, waits for it to end and returns its exit code. Its standard output and error
     * together become what getOutput returns.
     */
    public static int execCommand(String[] cmd) throws IOException {
        Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = proc.getInputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        output = out.toString().trim();
        try {
            return proc.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static String getOutput() {
        return output;
    }
}
