package app.ble.controller;

import app.log.BleLogger;
import app.log.Logger;

/**
 * A BLE client: keeps the session key that the device grants and that every command carries.
 */
public class BleClient {
    public Logger logger = BleLogger.getInstance();

    public String tag = "BleClient";

    /**
     * Kept as a signed byte; send() masks it to 0..255 before formatting.
     */
    public byte key;

    public void setKey(byte key) {
        this.key = key;
    }
}
