package com.sd.blecontrol.interfaces;

/**
 * newState takes the values from ConnectionState: 0 means disconnected and 1 means connected.
 */
public interface OnConnectionStateChangeListener {
    /**
     * 蓝牙状态改变
     *
     * @param newState 新的蓝牙状态
     */
    void onConnectionStateChange(final int newState);
}
