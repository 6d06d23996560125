/*
 * Serves as the public entry point of the Bluetooth SDK. init builds a BluetoothKitImpl, and every
 * other method first checks that init ran. Connect, disconnect and scan then drive its
 * BleController directly, while each command hands its listener to the impl. hasInit never returns
 * false: it either returns true or throws BleInitException, so each if below only guards against a
 * missing init. Most calls log a short line through the shared BleLogger, which prints only after
 * debugEnabled turns logging on.
 */
package com.sd.blecontrol;

import app.ble.controller.ClientHolder;
import app.ble.controller.BluetoothKitImpl;
import app.exception.BleInitException;
import app.ble.controller.BleController;
import app.log.BleLogger;
import app.log.Logger;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.sd.blecontrol.interfaces.IBluetoothKit;
import com.sd.blecontrol.interfaces.OnConnectionStateChangeListener;
import com.sd.blecontrol.interfaces.OnDeviceFindListener;
import com.sd.blecontrol.interfaces.OnLockListener;
import com.sd.blecontrol.interfaces.OnOpenBatteryCoverListener;
import com.sd.blecontrol.interfaces.OnOpenSaddleListener;
import com.sd.blecontrol.interfaces.OnOpenTailBoxListener;
import com.sd.blecontrol.interfaces.OnQueryIoTInfoListener;
import com.sd.blecontrol.interfaces.OnQueryVehicleInfoListener;
import com.sd.blecontrol.interfaces.OnUnlockListener;

import java.util.ArrayList;

/**
 * @Description: 蓝牙功能实现类
 */
public final class BluetoothKit implements IBluetoothKit {
    public Logger logger;

    /**
     * Created anew by each init call and null until the first; commands reach it only after
     * hasInit passes.
     */
    public BluetoothKitImpl bluetoothKitCore;

    public boolean hasInit;

    public BluetoothKit() {
        hasInit = false;

        logger = BleLogger.getInstance();
    }

    private boolean hasInit() {
        if (hasInit) {
            return true;
        }

        throw new BleInitException("BluetoothControl::Init::Invoke init() first!");
    }

    @Override
    public void init(Context context) {
        // Calling init again replaces the impl, so later calls use the new one's controller.
        bluetoothKitCore = new BluetoothKitImpl();
        bluetoothKitCore.init(context);

        hasInit = true;
    }

    @Override
    public void debugEnabled(boolean logEnable) {
        if (hasInit()) {
            // Sets the static flag, so it affects every BleLogger user, not only this kit.
            logger.setLogEnabled(logEnable);

            logger.info("BleSDK::", "[BluetoothControl openLog]");
        }
    }

    @Override
    public void connect(String deviceMac, String veriCode, OnConnectionStateChangeListener listener) {
        if (hasInit()) {
            BleController controller = bluetoothKitCore.bleController;
            controller.connectionListener = listener;
            // State is stored on the controller before connecting, and the verification code goes
            // into its currentCommand field.
            controller.keyRequester = new ClientHolder(bluetoothKitCore);
            controller.currentCommand = veriCode;
            controller.deviceAddress = deviceMac;
            // Without an adapter nothing connects and the listener is not called here, but the log
            // line below still runs.
            if (controller.bluetoothAdapter != null) {
                // Scanning is stopped first, and getRemoteDevice then throws
                // IllegalArgumentException if the address is not a valid MAC.
                controller.stopScan();
                BluetoothDevice remoteDevice = controller.bluetoothAdapter.getRemoteDevice(controller.deviceAddress);
                // Close any previous GATT connection before opening a new one
                if (controller.bluetoothGatt != null) {
                    controller.bluetoothGatt.close();
                    controller.bluetoothGatt = null;
                }
                // autoConnect is false, so Android makes a direct connection attempt rather than
                // waiting for the device to come into range.
                controller.bluetoothGatt = remoteDevice.connectGatt(controller.context, false, controller.gattCallback);
            }

            // The key is masked in the log, and only the MAC is printed.
            logger.info("BleSDK::", "[BluetoothControl connect] [deviceMac:" + deviceMac + "] [deviceKey:***]");
        }
    }

    @Override
    public void disConnect() {
        if (hasInit()) {
            BleController controller = bluetoothKitCore.bleController;
            // The flag is cleared even when there is no GATT to disconnect.
            controller.keepConnected = false;
            if (controller.bluetoothGatt != null) {
                controller.stopScan();
                controller.bluetoothGatt.disconnect();
                // Scanned results are cleared only when a GATT existed.
                if (controller.scannedDevices != null) {
                    controller.scannedDevices.clear();
                }
            }

            logger.info("BleSDK::", "[BluetoothControl disConnect]");
        }
    }

    @Override
    public void scanDevice(OnDeviceFindListener listener) {
        BleController controller;
        // With no adapter the call returns quietly and the listener is never stored.
        if (hasInit() && (controller = bluetoothKitCore.bleController).bluetoothAdapter != null) {
            controller.deviceFindListener = listener;
            controller.stopScan();
            // Each scan stops the previous one and starts with a fresh device list.
            controller.scannedDevices = new ArrayList<>();
            controller.bluetoothAdapter.startLeScan(controller.scanCallback);
        }
    }

    @Override
    public void lock(OnLockListener listener) {
        if (hasInit()) {
            // Command methods log only after delegating, so the log line follows the handover of
            // the request.
            bluetoothKitCore.lock(listener);

            logger.info("BleSDK::", "[BluetoothControl lock()]");
        }
    }

    @Override
    public void unLock(OnUnlockListener listener) {
        if (hasInit()) {
            bluetoothKitCore.unLock(listener);

            logger.info("BleSDK::", "[BluetoothControl unLock()]");
        }
    }

    @Override
    public void queryIoTInformation(OnQueryIoTInfoListener listener) {
        if (hasInit()) {
            bluetoothKitCore.queryIoTInformation(listener);

            logger.info("BleSDK::", "[BluetoothControl getIotInfo()]");
        }
    }

    @Override
    public void queryVehicleInformation(OnQueryVehicleInfoListener listener) {
        if (hasInit()) {
            bluetoothKitCore.queryVehicleInformation(listener);

            logger.info("BleSDK::", "[BluetoothControl getVehicleMessage()]");
        }
    }

    @Override
    public void openBatteryCover(OnOpenBatteryCoverListener listener) {
        if (hasInit()) {
            bluetoothKitCore.openBatteryCover(listener);

            logger.info("BleSDK::", "[BluetoothControl unlockBatteryCover()]");
        }
    }

    @Override
    public void openSaddle(OnOpenSaddleListener listener) {
        if (hasInit()) {
            bluetoothKitCore.openSaddle(listener);

            logger.info("BleSDK::", "[BluetoothControl unlockSaddle()]");
        }
    }

    @Override
    public void openTailBox(OnOpenTailBoxListener listener) {
        if (hasInit()) {
            bluetoothKitCore.openTailBox(listener);

            logger.info("BleSDK::", "[BluetoothControl unlockTailBox()]");
        }
    }
}
