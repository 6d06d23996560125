package com.sd.blecontrol.interfaces;

/**
 * Result callback for SDK initialisation. A failure carries a numeric code plus readable text.
 */
public interface BleInitListener {
    /**
     * 蓝牙初始化成功
     */
    void bleInitSuccess();

    /**
     * 蓝牙初始化失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    void bleInitFail(final int errorCode,String errorMessage);
}
