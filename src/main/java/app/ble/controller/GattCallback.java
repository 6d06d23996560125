/*
 * Carries BleController's connection setup chain. A successful connect stops scanning and asks for
 * high connection priority and an MTU. The MTU reply starts service discovery. Discovery records
 * the write characteristic, posts an EnableNotifyTask for the notify characteristic and sets
 * servicesReady. Each notification on the notify characteristic is packed into a Message and sent
 * to the controller's handler, which checks and dispatches it off the Bluetooth callback thread.
 * Disconnects and failed status changes go to the connection listener before the gatt is closed.
 */
package app.ble.controller;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Message;

import app.ble.BleUuids;

public class GattCallback extends BluetoothGattCallback
{
   public final BleController controller;

    public GattCallback(BleController controller) {
         this.controller = controller;
     }

        /**
         * 连接状态回调
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Any non-success status takes the else branch whatever newState is, so a failed
            // connect and a lost link are both reported with newState and the gatt closed.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                if (BluetoothGatt.STATE_CONNECTED == newState)
                {
                    // 正常状态下通信和配置
                    controller.logger.debug(controller.tag, "  Connect device : [" + controller.deviceAddress + "] success");

                    controller.stopScan();

                    // 请求高优先级连接参数
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

                    // MTU(Maximum Transmission Unit):BLE的所有数据通信（读和写）都是基于ATT协议，
                    // 而所有Characteristic和Descriptor的读/写最大数据长度不能超过MTU-3
                    gatt.requestMtu(251);
                }
                else if (BluetoothGatt.STATE_DISCONNECTED == newState)
                {
                    // 连接断开
                    if (controller.connectionListener != null)
                    {
                        // newState here is STATE_DISCONNECTED. The gatt is closed after the
                        // listener is told, so a later connection needs a new gatt object.
                        controller.connectionListener.onConnectionStateChange(newState);
                    }

                    controller.logger.debug(controller.tag, "device : [" + controller.deviceAddress + "] disconnect");
                    //finish service
                    gatt.disconnect();
                    gatt.close();
                }
            }
            else
            {
                if (controller.connectionListener != null)
                {
                    controller.connectionListener.onConnectionStateChange(newState);
                }
                controller.logger.debug(controller.tag, "device : [" + controller.deviceAddress + "] " + newState);

                gatt.disconnect();
                gatt.close();
            }
        }

        /**
         * MTU (Maximum Transmission Unit) 变更回调
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            // Discovery starts whatever the status, so a rejected MTU request still continues
            // setup with the MTU left as it was.
            super.onMtuChanged(gatt, mtu, status);
            // 发现服务，包括Service和Characteristic
            gatt.discoverServices();
        }

        /**
         * 发现服务
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            controller.logger.debug(controller.tag, "onServicesDiscovered::status::" + status);
            // 遍历所有特征，找出通知通道和写入通道
            for (int i = 0; i < gatt.getServices().size(); i++)
            {
                for (int jIndex = 0; jIndex < gatt.getServices().get(i).getCharacteristics().size(); jIndex++)
                {
                    controller.logger.debug(controller.tag, "onServicesDiscovered::UUID::" + gatt.getServices().get(i).getCharacteristics().get(jIndex).getUuid());
                    // One characteristic may match both UUIDs. Each notify-UUID match posts its
                    // own EnableNotifyTask after 100 ms, and for the write UUID the last match is
                    // kept.
                    if (gatt.getServices().get(i).getCharacteristics().get(jIndex).getUuid().equals(BleUuids.notifyUuid))
                    {
                        BluetoothGattCharacteristic characteristic = gatt.getServices().get(i).getCharacteristics()
                                .get(jIndex);
                        controller.handler.postDelayed(new EnableNotifyTask(this, gatt, characteristic), 100);
                    }
                    if (gatt.getServices().get(i).getCharacteristics().get(jIndex).getUuid().equals(BleUuids.writeUuid))
                    {
                        controller.writeCharacteristic = gatt.getServices().get(i).getCharacteristics()
                                .get(jIndex);
                    }
                }
            }

            // Set after the loops whatever the status was and whether either UUID matched.
            controller.servicesReady = true;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

    /**
     * Write is considered complete when the onCharacteristicWrite callback is triggered.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // Write completions on other characteristics are ignored, and a failed status reaches no
        // listener.
        if (BleUuids.writeUuid.equals(characteristic.getUuid()))
        {
            // 配置成功
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                controller.logger.debug("BleSDK::", "CharacteristicWriteSuccess");
            }
        }
    }

        /**
         * 接受到蓝牙数据，蓝牙返回数据通知回调
         */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if (BleUuids.notifyUuid.equals(characteristic.getUuid()))
        {
            // Empty values are dropped here, so the handler always receives at least one byte.
            if (0 < characteristic.getValue().length)
            {
                Message msg = new Message();
                msg.what = 1;
                // transform data and save in bundle
                Bundle bundle = new Bundle();
                // The value travels in the Bundle under "data", the key the controller's handler
                // reads back.
                bundle.putByteArray("data", characteristic.getValue());
                msg.setData(bundle);
                controller.handler.sendMessage(msg);
            }
        }
    }
}
