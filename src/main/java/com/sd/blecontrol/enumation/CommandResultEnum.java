/*
 * Fixed error kinds, each with a code from 1001 to 1006 and its text, read through getCode and
 * getMsg. BleControllerTest expects 1003 when an information reply is too short.
 */
package com.sd.blecontrol.enumation;

/**
 * Error codes and messages reported to the listeners and the log.
 */
public enum CommandResultEnum {
    RESULT_MATCH_KEY_FAILED(1001, "Frame checksum mismatch"),
    RESULT_GET_KEY_ERROR(1002, "Failed to get the communication key"),
    RESULT_COMMAND_EXECUTE_FAILED(1003, "Command execution failed"),
    RESULT_DEVICE_POWER_OFF(1004, "Device is powered off"),
    RESULT_DEVICE_DISCONNECTED(1005, "Device is disconnected"),
    RESULT_UNKNOWN_ERROR(1006, "Unknown error");

    private final int code;
    private final String msg;

    CommandResultEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
