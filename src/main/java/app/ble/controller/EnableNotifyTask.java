/*
 * Enables notifications on the characteristic GattCallback found with the notify UUID, then arms
 * command sending. GattCallback posts it on the controller's handler after discovery. When run, it
 * turns on local notification delivery and writes the client configuration descriptor with the
 * notify or indicate value the characteristic supports. It then posts a SendCommandTask 500 ms
 * later, so the controller's currentCommand is encoded and written. If enabling notification
 * fails, nothing is sent.
 */
package app.ble.controller;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.ble.BleUuids;

public class EnableNotifyTask implements Runnable {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final GattCallback gattCallback;

    public EnableNotifyTask(GattCallback gattCallback, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gattCallback = gattCallback;
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        BleController controller = gattCallback.controller;

        // With no adapter or no gatt, everything is skipped, including the command send.
        if (controller.bluetoothAdapter != null && gatt != null) {
            // This only changes local delivery to onCharacteristicChanged; the device begins
            // notifying after the descriptor write below.
            final boolean success = gatt.setCharacteristicNotification(characteristic, true);
            if (!success) {
                controller.logger.debug("BleSDK::", "Setting proper notification status for characteristic failed!");
            } else {
                controller.logger.debug("BleSDK::", "setCharacteristicNotification success!");
                // Only the client configuration descriptor is written, as the GATT rejects a write
                // issued before the last one is answered; the write is issued even when the
                // characteristic supports neither notify nor indicate.
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                    if (descriptor != null && BleUuids.clientConfigUuid.equals(descriptor.getUuid())) {
                        // 根据特征属性开启通知或指示
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }

                        // write descriptor
                        gatt.writeDescriptor(descriptor);
                    }
                }

                // 发码
                controller.handler.postDelayed(new SendCommandTask(controller), 500);
            }
        }
    }
}
