/*
 * Drives a BLE link to a vehicle device. The scan callback collects newly seen named devices.
 * sendCommand writes encoded bytes to the write characteristic. Notification frames arriving on
 * the handler are checksum-checked and dispatched by command code to the listener fields.
 * GattCallback and the tasks it posts fill in writeCharacteristic and servicesReady, so
 * sendCommand only logs an error until service discovery has finished. A successful key reply, not
 * the GATT connect itself, is what reports STATE_CONNECTED to connectionListener.
 */
package app.ble.controller;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.log.BleLogger;
import app.log.Logger;
import app.protocol.Checksum;
import app.protocol.CommandEncoder;
import app.protocol.FrameCodec;

import com.sd.blecontrol.bean.QueryIoTInfomation;
import com.sd.blecontrol.bean.QueryVehicleInformation;
import com.sd.blecontrol.enumation.CommandResultEnum;
import com.sd.blecontrol.interfaces.ConnectionState;
import com.sd.blecontrol.interfaces.OnConnectionStateChangeListener;
import com.sd.blecontrol.interfaces.OnDeviceFindListener;
import com.sd.blecontrol.interfaces.OnLockListener;
import com.sd.blecontrol.interfaces.OnOpenBatteryCoverListener;
import com.sd.blecontrol.interfaces.OnOpenSaddleListener;
import com.sd.blecontrol.interfaces.OnOpenTailBoxListener;
import com.sd.blecontrol.interfaces.OnQueryIoTInfoListener;
import com.sd.blecontrol.interfaces.OnQueryVehicleInfoListener;
import com.sd.blecontrol.interfaces.OnUnlockListener;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 蓝牙交互层
 */
public class BleController
{
    public String tag = "BleController";
    /**
     * Only sendCommand takes this lock, around setting the characteristic value.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 日志工具
     */
    public Logger logger = BleLogger.getInstance();

    /**
     * 上下文
     */
    public Context context;

    // 服务列表准备完成标记
    public boolean servicesReady = false;

    // 协议编码
    public CommandEncoder commandEncoder;
    // 当前发送命令
    public String currentCommand;
    // 当前连接的ble设备地址
    public String deviceAddress;
    // 断开时是否保持连接
    public boolean keepConnected;




    /**
     * API：获取 BLE 通信的对话密钥 Key
     */
    public KeyRequestListener keyRequester;

    /**
     * 连接状态回调
     */
    public OnConnectionStateChangeListener connectionListener;

    /**
     * 扫描到设备后上层处理逻辑
     */
    public OnDeviceFindListener deviceFindListener;

    /**
     * 当前BluetoothAdapter对象
     */
    public BluetoothAdapter bluetoothAdapter;

    /**
     * 当前通信gatt对象
     */
    public BluetoothGatt bluetoothGatt;

    /**
     * 扫描到的BLE设备
     */
    public List<BluetoothDevice> scannedDevices;


    /**
     * LeScanCallback : Abstract class for classes wishing to have LE scanning events delivered
     * 原生扫描接口回调
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback()
    {
        // Runs for every advertisement received. Devices with no name or address are skipped, and
        // a device reaches deviceFindListener only the first time its MAC address is seen; a
        // second advertisement from the same address sets contain and reports nothing.
        // scannedDevices must be assigned before scanning starts, since it is read and appended
        // here.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            if (device == null || TextUtils.isEmpty(device.getName()) || TextUtils.isEmpty(device.getAddress()))
            {
                return;
            }

            boolean contain = false;
            for (BluetoothDevice tmp : scannedDevices)
            {
                if (tmp.getAddress().equals(device.getAddress()))
                {
                    contain = true;
                }
            }
            if (!contain)
            {
                // 识别到新设备
                logger.debug(tag, "device MAC : " + device.getAddress());
                scannedDevices.add(device);
                if (deviceFindListener != null)
                {
                    deviceFindListener.onFindDevice(device);
                }
            }
        }
    };

    // 写入命令的特征
    public BluetoothGattCharacteristic writeCharacteristic = null;

    /**
     * 校验收到的通知数据并交给 handleNotification 处理
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        // Runs on the Looper of the thread that built the controller, because the no-argument
        // Handler constructor binds to the current thread. GattCallback sends each notification
        // here from the Bluetooth callback thread, and the notify and send tasks are posted here
        // too.
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            try
            {
                Bundle bundle = msg.getData();
                // The key must match the one GattCallback.onCharacteristicChanged stores under; a
                // missing entry gives null, and the length access below then throws into the
                // catch.
                byte[] frame = bundle.getByteArray("data");

                // 1. decode packet
                FrameCodec.decodeFrame(frame);

                // 2. 校验和
                byte[] checkedBytes = new byte[frame.length - 1];
                // Example: for a 6-byte frame, bytes 0 to 4 are copied, and byte 5 must equal
                // their checksum.
                System.arraycopy(frame, 0, checkedBytes, 0, checkedBytes.length);
                // The last byte is a checksum over every byte before it; a frame shorter than one
                // byte throws here and is dropped and logged by the catch below.
                boolean matchRecord = frame[frame.length - 1] == Checksum.calculate(checkedBytes);

                // A mismatch logs the key-match error code and drops the frame without calling any
                // listener.
                if (!matchRecord)
                {
                    logger.debug(tag, "Match key error--Error Code:" + CommandResultEnum.RESULT_MATCH_KEY_FAILED.getCode());
                    return;
                }

                byte[] payload = FrameCodec.extractPayload(frame);
                // A null payload throws here and is logged by the catch, so no listener is
                // called for that frame.
                handleNotification(Objects.requireNonNull(payload));
            }
            catch (Exception e)
            {
                // Decoding, checksum and listener errors all end here, so one bad frame does not
                // stop later messages.
                logger.error(tag, "Handle notification error: " + e);
            }
        }
    };

    /**
     * GATT协议回调
     */
    public final BluetoothGattCallback gattCallback = new GattCallback(this);

    /**
     * 按命令码分发通知数据
     */
    public final void handleNotification(byte[] bytes)
    {
        // bytes[0] is the reply's command code and, in most cases, bytes[1] its result; codes with
        // no case are ignored. Only the two query cases check the length first, so a short payload
        // elsewhere throws into the handler's catch.
        switch (bytes[0])
        {
            /**
             * API：获取 BLE 通信的对话密钥Key
             */
            case 0x01:

                // A result of 1 means the device issued a key. Its single byte at bytes[2] is
                // stored on the client, and only then is STATE_CONNECTED reported.
                if (bytes[1] == 1)
                {
                    // 获取Key成功
                    ((ClientHolder) keyRequester).client.setKey(bytes[2]);
                    logger.debug("BleSDK::", "Get Key Success");
                    if (null != connectionListener)
                    {
                        connectionListener.onConnectionStateChange(ConnectionState.STATE_CONNECTED);
                    }
                }
                else
                {
                    logger.error("BleSDK::", "Get Key Fail");
                    // The key requester is assumed to be a ClientHolder; any other implementation
                    // throws a ClassCastException that the handler's catch logs.
                    BleClient client = ((ClientHolder) keyRequester).client;
                    client.logger.debug(client.tag, "GetCommunicateKeyFail Error--Error Code:" + CommandResultEnum.RESULT_GET_KEY_ERROR.getCode()
                        + "，Error:" + CommandResultEnum.RESULT_GET_KEY_ERROR.getMsg());
                }

                break;
            case 0x15: //上锁

                // Returning here leaves the switch just as break would, so a reply with no
                // listener set is dropped.
                if (null == lockListener)
                {
                    return;
                }

                if (bytes[1] == 1)
                {
                    lockListener.onLockSuccess();
                }
                else
                {
                    lockListener.onLockFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                }

                break;
            case 0x05: // 开锁

                if (null == unlockListener)
                {
                    return;
                }

                if (bytes[1] == 1)
                {
                    unlockListener.onUnlockSuccess();
                }
                else
                {
                    unlockListener.onUnlockFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                }
                break;

            case 0x31:  // 查询IoT信息

                if (null == iotInfoListener)
                {
                    return;
                }

                // The fields sit at bytes[1] to bytes[7], so at least 8 bytes are needed; a
                // shorter payload is reported as a failure rather than read past its end.
                if (bytes.length >= 8)
                {
                    QueryIoTInfomation iot = new QueryIoTInfomation();

                    // Masking with 0xFF reads each byte as unsigned, so a raw byte of -1 becomes
                    // 255.
                    int highVoltage = bytes[1] & 0xFF;
                    int lowVoltage = bytes[2] & 0xFF;
                    int powerStatus = bytes[3] & 0xFF;
                    int reserve = bytes[4] & 0xFF;
                    int majorVersionNumber = bytes[5] & 0xFF;
                    int minorVersionNumber = bytes[6] & 0xFF;
                    int versionRevision = bytes[7] & 0xFF;

                    iot.setHighBatteryVoltage(highVoltage);
                    iot.setLowBatteryVoltage(lowVoltage);
                    iot.setPowerStatus(powerStatus);
                    iot.setReserve(reserve);
                    iot.setMajorVersionNumber(majorVersionNumber);
                    iot.setMinorVersionNumber(minorVersionNumber);
                    iot.setVersionRevisions(versionRevision);

                    iotInfoListener.onQueryIoTInfoSuccess(iot);
                }
                else
                {
                    iotInfoListener.onQueryIoTInfoFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                }

                break;

            case 0x60: // 查询车辆信息

                if (null == vehicleInfoListener)
                {
                    return;
                }

                // Bytes 1 and 2 are single values, and bytes 3-4, 5-6 and 7-8 are 16-bit fields,
                // so 9 bytes is the minimum.
                if (bytes.length >= 9)
                {
                    QueryVehicleInformation vehicleInfo = new QueryVehicleInformation();

                    int currentBatteryLevel = bytes[1] & 0xFF;
                    int currentMode = bytes[2] & 0xFF;

                    byte[] currentSpeed = new byte[2];
                    System.arraycopy(bytes, 3, currentSpeed, 0, currentSpeed.length);

                    byte[] singleMileage = new byte[2];
                    System.arraycopy(bytes, 5, singleMileage, 0, singleMileage.length);

                    byte[] range = new byte[2];
                    System.arraycopy(bytes, 7, range, 0, range.length);

                    vehicleInfo.setCurrentBatteryLevel(currentBatteryLevel);
                    vehicleInfo.setCurrentMode(currentMode);

                    // Speed is the 16-bit value divided by 10 with integer division, so 253 gives
                    // 25. Mileage and range are multiplied by 10, so 12 gives 120.
                    vehicleInfo.setCurrentSpeed(FrameCodec.readUnsignedShort(currentSpeed, 0, false) / 10);
                    vehicleInfo.setSingleMileage(FrameCodec.readUnsignedShort(singleMileage, 0, false) * 10);
                    vehicleInfo.setRange(FrameCodec.readUnsignedShort(range, 0, false) * 10);

                    vehicleInfoListener.onOnQueryVehicleInfoSuccess(vehicleInfo);
                }
                else
                {
                    vehicleInfoListener.onOnQueryVehicleInfoFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                }

                break;
            // The cast is needed because 0xC3 is the int 195, outside the byte range; cast, it
            // becomes -61 and can match bytes[0]. bytes[3] equal to 0 means success, and bytes[1]
            // picks the compartment: 3 the tail box, 2 the saddle, any other value no callback.
            case (byte) 0xC3: // 开座桶或尾箱

                if (bytes[3] == 0)
                {
                    if (bytes[1] == 3)
                    {
                        // Unlike the cases above, these listeners are not null-checked, so an
                        // unset listener throws and the handler's catch logs it.
                        tailBoxListener.onOpenTailBoxSuccess();
                    }
                    else if (bytes[1] == 2)
                    {
                        saddleListener.onOpenSaddleSuccess();
                    }
                }
                else
                {
                    if (bytes[1] == 3)
                    {
                        tailBoxListener.onOpenTailBoxFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                    }
                    else if (bytes[1] == 2)
                    {
                        saddleListener.onOpenSaddleFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                    }
                }

                break;
            case 0x10:  // 设备断电错误

                // Only sub-code 0x04 is logged as a power-off error; other values are ignored and
                // no listener is told.
                if ((bytes[1] & 0xFF) == 0x04)
                {
                    logger.error("BleSDK::", "Command Error--Error Code:" + CommandResultEnum.RESULT_DEVICE_POWER_OFF.getCode() + ",Error Msg" + CommandResultEnum.RESULT_DEVICE_POWER_OFF.getMsg());
                }
                break;

            case (byte) 0xC0:
                batteryCoverListener.OnOpenBatteryCoverSuccess();
                break;
            case (byte) 0x81: //开电池仓

                // For this code the result is at bytes[2] and 0 means success, unlike the cases
                // above where bytes[1] equal to 1 does.
                if (bytes[2] == 0)
                {
                    batteryCoverListener.OnOpenBatteryCoverSuccess();
                }
                else
                {
                    batteryCoverListener.OnOpenBatteryCoverFail(CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getCode(), CommandResultEnum.RESULT_COMMAND_EXECUTE_FAILED.getMsg());
                }
                break;
        }
    }

    /**
     * Read by handleNotification when a reply is handled, so a listener replaced before its reply
     * arrives hands the result to the new one.
     */
    public OnLockListener lockListener;
    public OnUnlockListener unlockListener;
    public OnQueryIoTInfoListener iotInfoListener;
    public OnQueryVehicleInfoListener vehicleInfoListener;
    public OnOpenTailBoxListener tailBoxListener;
    public OnOpenSaddleListener saddleListener;
    public OnOpenBatteryCoverListener batteryCoverListener;

    /**
     * Must run on a thread with a Looper, since the handler field binds to it. getAdapter returns
     * null on a device without Bluetooth, which stopScan checks for.
     */
    public BleController(Context context)
    {
        this.context = context;

        this.commandEncoder = new CommandEncoder();

        final BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * 向指定蓝牙 characteristic 发送指令
     */
    public void sendCommand(byte[] bytes)
    {
        // servicesReady is set by GattCallback after service discovery; before that, this call
        // logs the disconnected error code and sends nothing.
        if (!servicesReady)
        {
            logger.error("BleSDK::", "Error Code:" + CommandResultEnum.RESULT_DEVICE_DISCONNECTED.getCode() + ",Error Msg:" + CommandResultEnum.RESULT_DEVICE_DISCONNECTED.getMsg());
        }

        if (!servicesReady)
        {
            return;
        }

        // servicesReady is set after discovery whatever matched, so a missing write characteristic
        // still has to be caught here.
        if (writeCharacteristic == null || bluetoothGatt == null)
        {
            logger.error("BleSDK::", "Send command fail,service not found!");
            return;
        }

        lock.readLock().lock();
        writeCharacteristic.setValue(bytes);
        lock.readLock().unlock();

        // Completion of this write arrives later in GattCallback.onCharacteristicWrite, which only
        // logs success.
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * 停止扫描
     */
    public void stopScan()
    {
        if (bluetoothAdapter == null)
        {
            return;
        }

        // GattCallback calls this once a connection succeeds, ending the scan that uses
        // scanCallback.
        bluetoothAdapter.stopLeScan(scanCallback);
    }

}
