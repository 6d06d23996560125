/*
 * Stand-in for the vehicle's IoT box: a plain replacement for the device, not its firmware, built
 * on Robolectric's Bluetooth shadows so that the SDK's jobs run with Robolectric as their host.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ble.BleUuids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Advertises under its name and MAC, offers the notify and write characteristics, and answers
 * every frame written to it from its own state. Frames: [0xAA][length][payload][sum of the rest].
 */
public class VehicleStandIn {
    public String name = "EV-StandIn";
    public String mac = "C0:FF:EE:00:00:01";
    /** Hex of what follows the key request's code 0x01. */
    public String verificationCode = "1A2B3C4D";
    public boolean poweredOn = true;
    /** Lists a user description descriptor ahead of the notify characteristic's client configuration. */
    public boolean describesNotify = false;

    public int highBatteryVoltage = 60;
    public int lowBatteryVoltage = 12;
    public int powerStatus = 1;
    public int majorVersion = 2;
    public int minorVersion = 4;
    public int versionRevision = 9;

    public int batteryLevel = 80;
    public int mode = 1;
    public int speedTenths = 253;
    public int mileageTens = 42;
    public int rangeTens = 57;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private int sessionKey = -1;
    /** Set by enabling the client configuration descriptor; replies are notified only then. */
    private boolean notifying;
    /** The radio takes one write at a time: a write issued before the last one is answered is lost. */
    private boolean busy;

    /** Turns the adapter on and makes this vehicle reachable by its MAC. */
    public void install(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Sends one advertisement to every running LE scan. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            radio.post(() -> scan.onLeScan(device, -60, new byte[0]));
        }
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        if (describesNotify) {
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_READ));
        }
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new Link(app, notify));
        shadowGatt.notifyConnection(mac);
    }

    /** Relays the shadow's synchronous callbacks through the main looper, as a radio would. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sessionKey = -1;
                notifying = false;
            }
            radio.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            radio.post(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (busy) {
                return;
            }
            busy = true;
            if (BleUuids.clientConfigUuid.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            radio.post(() -> {
                busy = false;
                app.onDescriptorWrite(gatt, descriptor, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (busy) {
                return;
            }
            busy = true;
            byte[] reply = answer(characteristic.getValue().clone());
            radio.post(() -> {
                busy = false;
                app.onCharacteristicWrite(gatt, characteristic, status);
            });
            if (reply != null && notifying) {
                radio.post(() -> {
                    notify.setValue(reply);
                    app.onCharacteristicChanged(gatt, notify, reply);
                });
            }
        }
    }

    private byte[] answer(byte[] frame) {
        if (frame.length < 4 || (frame[0] & 0xFF) != 0xAA || (frame[1] & 0xFF) != frame.length - 3
                || checksum(frame) != frame[frame.length - 1]) {
            return null;
        }
        byte[] payload = Arrays.copyOfRange(frame, 2, frame.length - 1);
        int code = payload[0] & 0xFF;
        if (code == 0x01) {
            StringBuilder given = new StringBuilder();
            for (int i = 1; i < payload.length; i++) {
                given.append(String.format("%02X", payload[i]));
            }
            sessionKey = given.toString().equalsIgnoreCase(verificationCode) ? random.nextInt(256) : -1;
            return sessionKey < 0 ? frame(0x01, 0) : frame(0x01, 1, sessionKey);
        }
        if (!poweredOn) {
            return frame(0x10, 0x04);
        }
        boolean keyed = payload.length > 1 && (payload[1] & 0xFF) == sessionKey;
        switch (code) {
            case 0x15:
            case 0x05:
                return frame(code, keyed ? 1 : 0);
            case 0x31:
                return keyed ? frame(code, highBatteryVoltage, lowBatteryVoltage, powerStatus, 0,
                        majorVersion, minorVersion, versionRevision) : frame(code);
            case 0x60:
                return keyed ? frame(code, batteryLevel, mode, speedTenths >> 8, speedTenths,
                        mileageTens >> 8, mileageTens, rangeTens >> 8, rangeTens) : frame(code);
            case 0x81:
                return frame(code, 0, keyed ? 0 : 1);
            case 0xC3:
                return payload.length > 2 ? frame(code, payload[2], 0, keyed ? 0 : 1) : null;
            default:
                return null;
        }
    }

    private static byte[] frame(int... payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }

    /** Low byte of the sum of every byte but the last. */
    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}
