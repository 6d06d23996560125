package com.sd.blecontrol.interfaces;

import android.content.Context;

/**
 * This is the control surface for the vehicle over Bluetooth. Every command returns void and
 * reports its outcome through its own listener, so results arrive only by callback. connect takes
 * the MAC address and verify code as strings and reports through newState. scanDevice reports each
 * found device separately. Apart from disConnect, init and debugEnabled, each operation has its
 * own listener.
 */
public interface IBluetoothKit {
    /**
     * <P/>
     * <p>描述: 初始化SDK</p>
     *
     * @param context 上下文
     */
    void init(Context context);


    /**
     * <P/>
     * <p>描述:  开启/关闭调试模式</p>
     *
     * @param isEnable 调试模式开关
     */
    void debugEnabled(boolean isEnable);

    /**
     * <P/>
     * <p>描述: 扫描设备</p>
     */
    void scanDevice(OnDeviceFindListener listener);


    /**
     * <P/>
     * <p>描述: 连接蓝牙</p>
     *
     * @param mac      蓝牙MAC地址
     * @param veriCode 验证码
     * @param listener 回调接口
     */
    void connect(String mac, String veriCode, OnConnectionStateChangeListener listener);


    /**
     * <P/>
     * <p>描述: 蓝牙断开连接</p>
     */
    void disConnect();


    /**
     * <P/>
     * <p>描述: 锁车指令</p>
     * @param listener  {@link OnLockListener}
     */
    void lock(OnLockListener listener);

    /**
     * <P/>
     * <p>描述: 解锁指令</p>
     * @param listener  {@link OnUnlockListener}
     */
    void unLock(OnUnlockListener listener);

    /**
     * <P/>
     * <p>描述: 查询物联网模块状态</p>
     * @param listener  {@link OnQueryIoTInfoListener}
     */
    void queryIoTInformation(OnQueryIoTInfoListener listener);

    /**
     * <P/>
     * <p>描述: 查询车辆相关信息</p>
     * @param listener  {@link OnQueryVehicleInfoListener}
     */
    void queryVehicleInformation(OnQueryVehicleInfoListener listener);


    /**
     * <P/>
     * <p>描述:打开电池仓盖</p>
     * @param listener  {@link OnOpenBatteryCoverListener}
     */
    void openBatteryCover(OnOpenBatteryCoverListener listener);

    /**
     * <P/>
     * <p>描述: 打开座坐盖</p>
     * @param listener  {@link OnOpenSaddleListener}
     */
    void openSaddle(OnOpenSaddleListener listener);

    /**
     * <P/>
     * <p>描述: 打开尾箱</p>
     * @param listener  {@link OnOpenTailBoxListener}
     */
    void openTailBox(OnOpenTailBoxListener listener);
}
