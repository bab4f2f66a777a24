package com.welroria.factorymode;

/**
 * The device's NvRAM agent service, registered as "NvRAMAgent": writes a file of NvRAM by its id.
 */
interface NvRAMAgent {
    int writeFile(int file_lid, in byte[] buff);
}
