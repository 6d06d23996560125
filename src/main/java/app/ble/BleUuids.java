package app.ble;

import java.util.UUID;

/**
 * Characteristics of the IoT box's GATT service: notifications arrive on notifyUuid, commands are
 * written to writeUuid. clientConfigUuid is the standard descriptor that turns notifications on.
 */
public final class BleUuids {
    /**
     * All three use the Bluetooth base UUID; only the 16-bit value in the first group differs.
     */
    public static final UUID notifyUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
