/*
 * Each public command stores its listener in the controller's field for that kind of reply. It
 * then sends a hex payload built from the command code, the session key from BleClient and, for
 * the saddle and tail box, a target byte. Those two commands share code 0xC3 and differ only by
 * target 2 or 3.
 */
package app.ble.controller;

import android.content.Context;

import com.sd.blecontrol.interfaces.OnLockListener;
import com.sd.blecontrol.interfaces.OnOpenBatteryCoverListener;
import com.sd.blecontrol.interfaces.OnOpenSaddleListener;
import com.sd.blecontrol.interfaces.OnOpenTailBoxListener;
import com.sd.blecontrol.interfaces.OnQueryIoTInfoListener;
import com.sd.blecontrol.interfaces.OnQueryVehicleInfoListener;
import com.sd.blecontrol.interfaces.OnUnlockListener;

/**
 * Core of BluetoothKit: registers each command's listener and sends the command, whose payload is
 * its code, the session key and any target.
 */
public class BluetoothKitImpl extends BleClient {
    public BleController bleController;

    public void init(Context context) {
        tag = "BluetoothKitImpl";
        // Every command method dereferences bleController, so init must come first.
        bleController = new BleController(context);
    }

    public void lock(OnLockListener listener) {
        bleController.lockListener = listener;
        send(0x15);
    }

    public void unLock(OnUnlockListener listener) {
        bleController.unlockListener = listener;
        send(0x05);
    }

    public void queryIoTInformation(OnQueryIoTInfoListener listener) {
        bleController.iotInfoListener = listener;
        send(0x31);
    }

    public void queryVehicleInformation(OnQueryVehicleInfoListener listener) {
        bleController.vehicleInfoListener = listener;
        send(0x60);
    }

    public void openBatteryCover(OnOpenBatteryCoverListener listener) {
        bleController.batteryCoverListener = listener;
        send(0x81);
    }

    public void openSaddle(OnOpenSaddleListener listener) {
        bleController.saddleListener = listener;
        send(0xC3, 2);
    }

    public void openTailBox(OnOpenTailBoxListener listener) {
        bleController.tailBoxListener = listener;
        send(0xC3, 3);
    }

    private void send(int code, int... targets) {
        // The key is masked to 0..255 so that it is written as two unsigned hex digits. With key
        // 0x3F, openTailBox builds C33F03 and lock builds 153F.
        StringBuilder payload = new StringBuilder(String.format("%02X%02X", code, key & 0xFF));
        for (int target : targets) {
            payload.append(String.format("%02X", target));
        }
        bleController.currentCommand = payload.toString();
        // The command is sent from the controller's handler, not on the caller's stack.
        bleController.handler.post(new SendCommandTask(bleController));
    }
}
