package com.sd.blecontrol.interfaces;

/**
 * 从 App 发送给 iot
 * <p>
 * 从 Iot 接收到 App
 * <p>
 * 从 Iot 发送给 正常场景
 */
public interface LogType {
    /**
     * These are direction tags for log entries. 0 marks an entry whose direction is unknown.
     */
    int LOG_TYPE_UNKNOW = 0;
    int LOG_TYPE_APP_TO_IOT = 1;
    int LOG_TYPE_IOT_TO_APP = 2;
    int LOG_TYPE_IOT_TO_NORMAL = 3;
}
