/*
 * Callback that receives an Android BluetoothDevice when a scan reports one.
 */
package com.sd.blecontrol.interfaces;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceFindListener {
    /**
     * 扫描到蓝牙设备
     *
     * @param device 蓝牙设备
     */
    void onFindDevice(BluetoothDevice device);
}
